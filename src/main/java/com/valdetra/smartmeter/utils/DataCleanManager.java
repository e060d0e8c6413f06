/*
 * Measures and deletes folder trees recursively, and turns a byte count into a short size string
 * for the settings screen. getFolderSize and deleteFolderFile walk the tree the same way, visiting
 * children before the folder itself.
 */
package com.valdetra.smartmeter.utils;

import java.io.File;
import java.util.Locale;

/**
 * Sizes and clears the folders the settings screen shows as cache.
 */
public class DataCleanManager {

    /**
     * Bytes in the folder and all below it; a plain file gives its own length.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // An unreadable folder lists as null and adds nothing.
        if (files != null) {
            for (File item : files) {
                size += getFolderSize(item);
            }
        }
        return size;
    }

    /**
     * 1536 gives "1.50KB"; 0 gives "0B".
     */
    public static String getFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // The unit stops at GB, so 5 TB shows as "5120.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + units[0] : String.format(Locale.ROOT, "%.2f%s", value, units[unit]);
    }

    /**
     * Deletes everything in the folder, and the folder itself when deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // Children are deleted first, since File.delete cannot remove a folder that still has
        // entries; a plain file lists as null and is deleted only by itself.
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                deleteFolderFile(item.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
