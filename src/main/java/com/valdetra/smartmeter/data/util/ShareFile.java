/*
 * Both public methods pass a MIME type and a chooser title to share. share checks the file, wraps
 * it in a content URI and starts the system chooser. The receiving app gets read access to that
 * one URI through the grant flag.
 */
package com.valdetra.smartmeter.data.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.valdetra.smartmeter.R;

import java.io.File;

/**
 * Hands a saved file to another app (Intent.ACTION_SEND) through the app's FileProvider, whose
 * authority is "<package>.fileprovider" (paths in res/xml/file_paths.xml).
 */
public class ShareFile {

    public static void shareImageFile(Context context, String path) {
        share(context, path, "image/*", R.string.share_picture);
    }

    public static void shareGPXFile(Context context, String path) {
        share(context, path, "application/gpx+xml", R.string.share_gpx_file);
    }

    /** A missing path or file, or one outside file_paths.xml, shares nothing. */
    private static void share(Context context, String path, String type, int titleId) {
        if (context == null || path == null || !new File(path).isFile())
            return;
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app open the content URI; without it, its read would be refused.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks every time, even when the user has set a default app for this type.
        Intent chooser = Intent.createChooser(intent, context.getString(titleId));
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task, or startActivity throws.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
