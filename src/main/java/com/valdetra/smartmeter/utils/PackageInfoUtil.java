/*
 * Reads the installed app's version code through PackageManager, for comparison against other
 * version numbers.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class PackageInfoUtil {

    /**
     * The app's version code, or -1 when the package info can't be read.
     */
    public static int getPackageVersionCode(Context context) {
        try {
            // getLongVersionCode puts versionCodeMajor in the upper 32 bits. The int cast keeps
            // only the lower versionCode, so a plain code of 42 stays 42.
            return (int) PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
