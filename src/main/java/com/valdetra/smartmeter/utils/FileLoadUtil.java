/*
 * Resolves the directory for downloaded update files, "Download/Update" under the app's external
 * storage folder. It returns null when the file name is empty or the directory cannot be made.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;

import java.io.File;

public class FileLoadUtil {


    /**
     * Only the emptiness of fileName is checked. The returned path is the directory, not a file
     * inside it.
     */
    public static String getDownloadFilePath(Context context, String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }

        File file = FileUtil.createExternalStorageDirectory(context, "Download/Update");
        if (file != null) {
           return file.getAbsolutePath();
        } else {
            return null;
        }

    }

    private static String getFileNameWidthSuffix(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        if (path.contains("/")) {
            // The leading "/" is kept, so "a/b.apk" gives "/b.apk".
            path = path.substring(path.lastIndexOf("/"));
        }


        return path;
    }
}
