/*
 * Chooses the storage permissions to request at runtime by Android version. The array is meant to
 * be passed whole to a permission request.
 */
package com.valdetra.smartmeter.utils;

import android.Manifest;
import android.os.Build;

public class PermissionSdkUtil {

    /**
     * What saving and sharing pictures and files needs: the media images permission from Android
     * 13, the external storage ones before it.
     */
    public static String[] getWritePermission() {
        // TIRAMISU is API 33. From there the storage permissions no longer grant access to images,
        // so READ_MEDIA_IMAGES is asked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
