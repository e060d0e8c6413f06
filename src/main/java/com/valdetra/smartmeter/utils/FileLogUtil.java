/*
 * Creates per-app directories on external storage, with a location that depends on the Android
 * version. It also formats the current time as strings. saveFile returns at once because
 * isSaveFile is false.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogUtil {
    private static final String packageName = "com.valdetra.bikesmartmeter";
    private static final boolean isSaveFile = false;

    public static File createExternalStorageDirectory(Context context, String fileName) {
        String fileDir;
        // API levels above 29 use the app-specific directory from getExternalFilesDir. That call
        // can return null when external storage is unavailable, which gives a null result here.
        if (Build.VERSION.SDK_INT > 29) {//高于Android10的，存放在私有目录 Android/data/<包名>/files/fileName目录
            if (context.getExternalFilesDir(null) != null) {
                fileDir = context.getExternalFilesDir(null) + "/" + fileName + "/";
            } else {
                fileDir = null;
            }
        } else {//Android10及以下存放在外部存储根目录下 <包名>/fileName目录
            // API 29 and below place the folder under the shared storage root, named after the
            // package reported by context.
            fileDir = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/" + fileName + "/";
        }

        if (fileDir == null) {
            return null;
        }

        File file = new File(fileDir);
        // mkdirs also creates missing parent directories. A failed creation returns null, so
        // callers must check for null.
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            LogUtil.e("创建文件目录createDir---fileDir=" + file.getAbsolutePath() + "  创建结果：" + mkdirs);
            if (!mkdirs) {
                return null;
            }
        }
        return file;
    }

    public static void saveFile(String diy) {
        if (!isSaveFile) {
            return;
        }

    }

    /**
     * @return 获取系统当前的时间 格式为yyyy.MM.dd HH:mm:ss
     */
    public static String getSystemTime() {
        // A new formatter is made on each call with the default locale, giving output like
        // "yyyy.MM.dd HH:mm:ss".
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * @return 获取系统当前的日期 yyyy.MM.dd.HH
     */
    public static String getSystemDate() {
        // The value goes down only to the hour, so calls within the same hour return the same
        // string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH");
        return format.format(new Date(System.currentTimeMillis()));
    }
}
