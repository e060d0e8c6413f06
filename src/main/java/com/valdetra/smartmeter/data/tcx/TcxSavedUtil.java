/*
 * Creates a .tcx file on storage, has TcxWriter fill it from a Track, then asks the media scanner
 * to index it. saveGpxFile writes to a path the caller gives and returns the outcome. saveWidthTcx
 * builds the path from a name under a TCX folder on external storage and reports through
 * OnSaveGpxFileHandler. Both save methods delete an existing file first, so a save replaces the
 * earlier one. The two name helpers derive a base name from a source file path: one falls back to
 * a timestamp, and the other finds the matching .tcx file.
 */
package com.valdetra.smartmeter.data.tcx;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.valdetra.smartmeter.data.gpx.bean.Track;
import com.valdetra.smartmeter.data.impl.OnSaveGpxFileHandler;
import com.valdetra.smartmeter.utils.FileUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TcxSavedUtil {

    public static final String EXTENSION_TCX = ".tcx";

    /**
     * Folder name passed to FileUtil.createExternalStorageDirectory by both saveWidthTcx and
     * getTcxFilePath, so a file saved by one can be found by the other.
     */
    private static final String TCXDirectory = "TCX";

    /**
     * Returns false for a null track or a failed create, otherwise what TcxWriter.writeData
     * reports; saveTime becomes the Activity Id in the document.
     */
    public static boolean saveGpxFile(Context context, final Track track, String filePath, String saveTime, int startId) {
        if (track == null) {
            return false;
        }
        boolean result = true;
        File tcxFile = new File(filePath);
        try {
            // Deleting first lets createNewFile succeed on a re-save, since it returns false when
            // the file already exists.
            if (tcxFile.exists()) {
                boolean delResult = tcxFile.delete();
                LogUtil.e("-----重测保存TCX- ------delResult=" + delResult);
            }
            result = tcxFile.createNewFile();
            LogUtil.e("-----重测保存TCX- ------result=" + result);
        } catch (IOException e) {
            LogUtil.e("---创建TCX文件失败-----" + e.getMessage());
            e.printStackTrace();
        }
        LogUtil.e("-----重测保存TCX- ------文件路径：" + tcxFile.getAbsolutePath());
        if (result) {
            TcxWriter tcxWriter = new TcxWriter(tcxFile.getAbsolutePath(), context);
            boolean writeData = tcxWriter.writeData(track, saveTime,startId);
            // Runs whether or not writeData succeeded, so a partly written file is still indexed.
            MediaScannerConnection.scanFile(context, new String[]{tcxFile.getAbsolutePath()}, null, null);
            return writeData;
        } else {
            LogUtil.e("---创建TCX文件失败-----");
            return false;
        }
    }

    /**
     * The result goes to handler rather than being returned; a null track returns before the
     * handler is called, so no callback happens then. name must be non-null.
     */
    public static void saveWidthTcx(Context context, final Track track, String saveTime, String name, int startId, OnSaveGpxFileHandler handler) {
        if (track == null) {
            return;
        }
        // All spaces are removed, e.g. "my ride" gives TCX/myride.tcx.
        name = name.replaceAll(" ", "");
        LogUtil.e("-----重测保存TCX-------选择的文件名：fileName----------" + name+"   saveTime="+saveTime);
        boolean result = false;

        File tcxSaveDirectory = FileUtil.createExternalStorageDirectory(context, TCXDirectory);
        File tcxFile = null;
        if (tcxSaveDirectory != null) {
            String filePath = tcxSaveDirectory + File.separator + name + EXTENSION_TCX;
            tcxFile = new File(filePath);
            boolean created = true;
            try {
                if (tcxFile.exists()) {
                    boolean delResult = tcxFile.delete();
                    LogUtil.e("-----重测保存TCX- ------delResult=" + delResult);
                }
                created = tcxFile.createNewFile();
                LogUtil.e("-----重测保存TCX- ------result=" + created);
            } catch (IOException e) {
                LogUtil.e("---创建TCX文件失败-----" + e.getMessage());
                e.printStackTrace();
            }
            LogUtil.e("-----重测保存TCX------文件路径：" + tcxFile.getAbsolutePath());
            if (created) {
                TcxWriter tcxWriter = new TcxWriter(tcxFile.getAbsolutePath(), context);
                boolean writeData = tcxWriter.writeData(track, saveTime, startId);
                if (writeData) {
                    result = true;
                }
                MediaScannerConnection.scanFile(context, new String[]{tcxFile.getAbsolutePath()}, null, null);
            } else {
                LogUtil.e("---创建TCX文件失败-----");
            }
        }
        // result is true only when writing succeeded; the path is null only when the directory
        // could not be obtained.
        handler.onSavedGPXEnd(result, tcxFile != null ? tcxFile.getAbsolutePath() : null);
    }


    /**
     * Takes an existing file's name up to its first dot, without spaces, e.g. "ride 1.v2.gpx"
     * gives "ride1"; an empty path, a missing file, a directory or a dotless name fall back to the
     * current time as yyyy-MM-dd_HH-mm-ss in the default time zone.
     */
    public static String getFileNameWidthSystemTime(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                String fileName = file.getName();
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                    return fileName.replaceAll(" ", "");
                }
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns the absolute path of the matching .tcx in the TCX folder, or null when any step
     * fails; here a dotless name is used whole, so "my ride.gpx" and "my ride" both map to
     * myride.tcx.
     */
    public static String getTcxFilePath(Context context,String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                String fileName = file.getName();
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                String fileName1 = fileName.replaceAll(" ", "");

                File tcxSaveDirectory = FileUtil.createExternalStorageDirectory(context, TCXDirectory);
                if (tcxSaveDirectory != null) {
                    String filePath2 = tcxSaveDirectory + File.separator + fileName1 + EXTENSION_TCX;
                    File tcxFile = new File(filePath2);
                    if (tcxFile.exists() && tcxFile.isFile()) {
                        filePath2 = tcxFile.getAbsolutePath();
                        return filePath2;
                    }
                }
            }
        }
        return null;
    }
}
