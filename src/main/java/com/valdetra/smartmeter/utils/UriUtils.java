/*
 * Turns a Uri handed over by another app into a readable file path. File Uris pass through.
 * Content Uris are streamed through the ContentResolver into a local copy. getDisplayName chooses
 * the copy's name from the provider's display name, then the Uri's last segment, then a timestamp.
 */
package com.valdetra.smartmeter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * A path for a file another app hands over (a GPX file to import): a file Uri's own path, or
     * for a content Uri a copy in the app's Import folder under the file's display name. Null
     * when the Uri is null or can't be read.
     */
    public static String getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // When FileUtil gives no folder, the copy goes to the app's internal cache directory.
        File dir = FileUtil.createExternalStorageDirectory(context, "Import");
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // An existing file of the same name in that folder is replaced, since FileOutputStream
        // truncates it.
        File file = new File(dir, getDisplayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null. try-with-resources closes only non-null resources,
            // so the close needs no guard.
            if (in == null) {
                return null;
            }
            // Copies in 8 KB chunks, byte for byte, whatever the file type.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            LogUtil.e("--UriUtils--not copied: " + uri + " " + e.getMessage());
            return null;
        }
    }

    /**
     * The name the providing app gives the file, without any folder part.
     */
    private static String getDisplayName(Context context, Uri uri) {
        String name = null;
        // Some providers return no cursor, an empty one, or throw for this projection. Each case
        // leaves name null, and the fallbacks below take over.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtil.e("--UriUtils--no display name: " + e.getMessage());
        }
        if (StringUtils.isEmpty(name)) {
            // For a content Uri the last segment may be an id rather than a file name.
            name = uri.getLastPathSegment();
        }
        if (StringUtils.isEmpty(name)) {
            // A millisecond timestamp keeps the name non-empty and different between imports made
            // at different moments.
            name = "import_" + System.currentTimeMillis();
        }
        // getName keeps only the part after the last '/', so a display name like "a/b.gpx" becomes
        // "b.gpx" and the copy stays inside dir.
        return new File(name).getName();
    }
}
