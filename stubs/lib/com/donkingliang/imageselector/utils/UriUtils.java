// A small stand-in for an image selector library, written from this app's callers.
package com.donkingliang.imageselector.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class UriUtils {
    private UriUtils() {
    }

    /**
     * The MediaStore Uri of the image at path, or a file Uri when MediaStore does not know it;
     * null when path is empty or no such file exists.
     */
    public static Uri getImageContentUri(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(images,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                return ContentUris.withAppendedId(images, c.getLong(0));
            }
        } catch (RuntimeException e) {
            // no access to shared storage: fall back to the file itself
        }
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }
}
