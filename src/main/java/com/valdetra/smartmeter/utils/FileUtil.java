/*
 * Builds folder paths under XmlDirectory through FileLogUtil, falling back to internal storage,
 * and gives helpers for deleting files and reading them as Base64. The two *WidthSizeClear getters
 * return the record and guide-book folders the settings screen measures. ImageSaveUtil also builds
 * its picture folders through createSavedXmlDir.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's storage folders. Records, laps, guide books and route images go under one folder,
 * XmlDirectory. The settings screen sizes the rides' record files and the guide books, and
 * clears the record files only.
 */
public class FileUtil {

    private static final String XmlDirectory = "SavedXml";
    private static final String GuideBookDirectory = "GuideBook";
    private static final String RecordDirectory = "RecordFile";

    public static File createExternalStorageDirectory(Context context, String fileName) {
        return FileLogUtil.createExternalStorageDirectory(context, fileName);
    }

    /**
     * The path, without a trailing separator, of the folder dirName under XmlDirectory ("" for
     * XmlDirectory itself), made when missing; the app's internal files folder stands in when
     * external storage can't be used.
     */
    public static String createSavedXmlDir(Context context, String dirName) {
        // For "RecordFile" this asks for "SavedXml/RecordFile"; an empty name asks for "SavedXml".
        String fileName = StringUtils.isEmpty(dirName) ? XmlDirectory : XmlDirectory + "/" + dirName;
        File dir = createExternalStorageDirectory(context, fileName);
        // A null from FileLogUtil takes the internal-files path. mkdirs returns false when the
        // folder already exists, and its result is not used.
        if (dir == null) {
            dir = new File(context.getFilesDir(), fileName);
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getSaveXmlPathWidthSizeClear(Context context) {
        return createSavedXmlDir(context, RecordDirectory);
    }

    public static String getSaveRouteXmlDataPathWidthSizeClear(Context context) {
        return createSavedXmlDir(context, GuideBookDirectory);
    }

    /**
     * True only when a file was there and is gone; folders are not deleted.
     */
    public static boolean deleteFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // isFile keeps folders and missing paths out, so both give false without trying delete.
        return file.isFile() && file.delete();
    }

    /**
     * The file's bytes as Base64 without line breaks; null when it can't be read.
     */
    public static String fileToBase64(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop keeps reading because one
            // read may return fewer bytes. If the file ends early, only the bytes read are
            // encoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            LogUtil.e("--fileToBase64--" + e.getMessage());
            return null;
        }
    }
}
