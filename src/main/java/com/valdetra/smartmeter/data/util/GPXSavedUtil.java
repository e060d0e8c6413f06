/*
 * Writes GPX tracks to storage and maps ride files to GPX file names. Both save methods follow the
 * same steps: remove any existing file at the target path, create an empty one, let GpxWriter fill
 * it, then ask the Android media scanner to index it. saveWidthGpx places files in a GPX folder
 * under external storage and reports the outcome through a callback. getFileNameWidthSystemTime
 * and getGPXFilePath derive the same space-free base name from a source file, so a saved GPX can
 * be found again later.
 */
package com.valdetra.smartmeter.data.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.valdetra.smartmeter.data.gpx.GpxWriter;
import com.valdetra.smartmeter.data.gpx.bean.Track;
import com.valdetra.smartmeter.data.impl.OnSaveGpxFileHandler;
import com.valdetra.smartmeter.utils.FileUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GPXSavedUtil {

    public static final String TAG = "TestGpx";
    private static final String GPXDirectory = "GPX";
    public static final String EXTENSION_GPX = ".gpx";

    /**
     * 保存GPX文件
     *
     * @param context
     * @param track 点位数据
     * @param dirPath 文件路径
     * @param saveTime 时间
     * @param os
     */
    public static boolean saveGpxFile(Context context, Track track, String dirPath, String saveTime, int os) {
        // A null track returns false without touching the file system. Otherwise the result is
        // whatever GpxWriter.writeData reports.
        if (track == null)
            return false;
        boolean result = false;
        File file = new File(dirPath);
        // Starts as true, so if deleting or creating throws IOException, the write is still
        // attempted on the path.
        boolean createResult = true;
        try {
            // Deleting first lets createNewFile succeed on a fresh file. If the delete fails,
            // createNewFile returns false and nothing is written.
            if (file.exists()) {
                // 存在就删除
                boolean delResult = file.delete();
                LogUtil.e("-----重测保存GPX- ------delResult=" + delResult);
            }
            // 每次都请求创建，已经存在的话会返回false
            createResult = file.createNewFile();
            LogUtil.e("-----重测保存GPX- ------result=" + createResult);
        } catch (IOException e) {
            LogUtil.e("---创建GPX文件失败-----" + e.getMessage());
            e.printStackTrace();
        }
        LogUtil.e("-----重测保存GPX- ------文件路径：" + file.getAbsolutePath());
        if (createResult) {
            GpxWriter writer = new GpxWriter(file.getAbsolutePath(), context);
            // The value from writeData becomes the return value. The media scan that follows runs
            // whether or not the write succeeded.
            result = writer.writeData(track, saveTime, os);
            // 将该文件加入系统媒体库
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
        }else {
            LogUtil.e("---创建GPX文件失败-----");
        }
        return result;
    }

    /**
     * 写入gpx文件
     */
    public static void saveWidthGpx(Context context, Track track, String saveTime, String fileName, int os, OnSaveGpxFileHandler handler) {
        // A null track returns without calling the handler, so the caller gets no completion
        // callback in that case.
        if (track == null)
            return;
        boolean result = false;
        // Spaces are stripped so the name matches the one getGPXFilePath rebuilds from a source
        // file. fileName must not be null here.
        fileName = fileName.replaceAll(" ", "");
        LogUtil.e("-----重测保存GPX-------选择的文件名：fileName----------" + fileName + "   saveTime=" + saveTime);
        File file = null;
        File GPXDirFile = FileUtil.createExternalStorageDirectory(context, GPXDirectory);
        // If the GPX directory cannot be obtained, nothing is written and the handler receives
        // false with a null path.
        if (GPXDirFile != null) {
            // 名称是一样的,直接覆盖写入
            String filePath = GPXDirFile + File.separator + fileName + EXTENSION_GPX;
            // The same base name always maps to the same path, so a second save replaces the
            // first.
            file = new File(filePath);
            boolean createResult = true;
            try {
                if (file.exists()) {
                    // 存在就删除
                    boolean delResult = file.delete();
                    LogUtil.e("-----重测保存GPX- ------delResult=" + delResult);
                }
                // 每次都请求创建，已经存在的话会返回false
                createResult = file.createNewFile();
                LogUtil.e("-----重测保存GPX- ------result=" + createResult);
            } catch (IOException e) {
                LogUtil.e("---创建GPX文件失败-----" + e.getMessage());
                e.printStackTrace();
            }
            LogUtil.e("-----重测保存GPX- ------文件路径：" + file.getAbsolutePath());
            if (createResult) {
                GpxWriter writer = new GpxWriter(file.getAbsolutePath(), context);
                result = writer.writeData(track, saveTime, os);
                // 将该文件加入系统媒体库
                MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
            } else {
                LogUtil.e("---创建GPX文件失败-----");
            }
        }
        // For any non-null track the handler is reached, reporting the write result and the
        // absolute path even when the write failed.
        handler.onSavedGPXEnd(result, file != null ? file.getAbsolutePath() : null);
    }

    /**
     * 没有gpx文件,就根据文件名,使用系统时间
     */
    public static String getFileNameWidthSystemTime(String filePath) {
        // For an existing file whose name contains a dot, returns the part before the first dot
        // with spaces removed: "ride 01.fit" gives "ride01". Missing files, directories and names
        // without a dot fall back to a timestamp.
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                String fileName = file.getName();
                int indexDot = fileName.contains(".") ? fileName.indexOf(".") : -1;
                if (indexDot != -1) {
                    fileName = fileName.substring(0, indexDot);
                    fileName = fileName.replaceAll(" ", "");
                    return fileName;
                }
            }
        }
        // The timestamp uses only underscores and dashes as separators, so it stays usable as a
        // file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Date date = new Date(System.currentTimeMillis());
        String dateTime = format.format(date);
        return dateTime;
    }

    /**
     * Looks up the GPX file saved for a track file. It derives the base name as above but keeps
     * names without a dot whole. It returns the absolute path of that name plus .gpx in the GPX
     * folder only if that path is an existing regular file, and null otherwise.
     */
    public static String getGPXFilePath(Context context, String trackPath) {
        if (!StringUtils.isEmpty(trackPath)) {
            File file = new File(trackPath);
            if (file.exists() && file.isFile()) {
                String fileName = file.getName();
                int indexDot = fileName.contains(".") ? fileName.indexOf(".") : -1;
                if (indexDot != -1) {
                    fileName = fileName.substring(0, indexDot);
                }
                fileName = fileName.replaceAll(" ", "");
                File GPXDirFile = FileUtil.createExternalStorageDirectory(context, GPXDirectory);
                if (GPXDirFile != null) {
                    File GPXFile = new File(GPXDirFile + File.separator + fileName + EXTENSION_GPX);
                    if (GPXFile.exists() && GPXFile.isFile()) {
                        return GPXFile.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }
}
