/*
 * Reads the installed app's version name from the package manager for display.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

    /**
     * The app's version name, e.g. "1.4.1"; "" when the package info can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
