/*
 * Renders views into bitmaps and writes them to folders under the saved-xml folder.
 * viewSaveToImage draws one view as a PNG, and saveBitmap, also used by ImageUtils, writes any
 * bitmap and always recycles it.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Route pictures of rides and of guide books, named after their record file and kept under the
 * saved-xml folder. The directories end with a separator.
 */
public class ImageSaveUtil {

    public static String getSaveRoutePicDir(Context context) {
        return FileUtil.createSavedXmlDir(context, "RouteImage") + File.separator;
    }

    public static String getSaveRouteBookPicDir(Context context) {
        return FileUtil.createSavedXmlDir(context, "RouteBookImage") + File.separator;
    }

    /**
     * Draws the view as it is laid out into directory + fileName + ".png" (the ride route folder
     * when directory is null) and returns the path; null when the view has no size or the file
     * can't be written.
     */
    public static String viewSaveToImage(Context context, View view, String directory, String fileName) {
        // A view not yet laid out has zero size, and createBitmap would reject it, so null is
        // returned first.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A passed directory must end with a separator, as the two getters here do, because the
        // name is appended directly.
        String path = (directory == null ? getSaveRoutePicDir(context) : directory) + fileName + ".png";
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    static String saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 100 is ignored for PNG and gives the best JPEG quality.
            bitmap.compress(format, 100, out);
            return path;
        } catch (IOException e) {
            LogUtil.e("--ImageSaveUtil--not saved: " + path + " " + e.getMessage());
            return null;
        } finally {
            // The bitmap is recycled whether or not the write worked, so callers must not draw it
            // again after this.
            bitmap.recycle();
        }
    }
}
