/*
 * Combines several views into one shareable picture and tells the media scanner about saved files;
 * the combined bitmap is written through ImageSaveUtil.saveBitmap.
 */
package com.valdetra.smartmeter.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.view.View;

import java.io.File;

public class ImageUtils {

    /**
     * One picture of a ride's detail screen: the shown parts among views, drawn one under another
     * on white, saved as a JPEG in the SharePicture folder. Returns its path, or null when nothing
     * is shown or the file can't be written.
     */
    public static String dataDetailViewSaveToImage(Activity activity, View... views) {
        // Width is the widest shown view and height is the sum of their heights: views of 1080×400
        // and 720×600 give 1080×1000.
        int width = 0;
        int height = 0;
        for (View view : views) {
            if (isDrawn(view)) {
                width = Math.max(width, view.getWidth());
                height += view.getHeight();
            }
        }
        File dir = FileUtil.createExternalStorageDirectory(activity, "SharePicture");
        // The SharePicture folder is requested even when nothing is shown, but a zero width or a
        // missing folder returns before any bitmap is made.
        if (width == 0 || dir == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View view : views) {
            if (isDrawn(view)) {
                // Each view draws at the canvas origin, so translating by its height after drawing
                // stacks the next view below it; hidden views take no space.
                view.draw(canvas);
                canvas.translate(0, view.getHeight());
            }
        }
        // The millisecond time in the name gives each share its own file unless two are made in
        // the same millisecond.
        String path = new File(dir, "Ride_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return ImageSaveUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean isDrawn(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * Lets the media store (and so the gallery) know about a new picture.
     */
    public static void sendBroadcastAfterCreatePicture(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
