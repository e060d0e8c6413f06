// A small stand-in for an image selector library, written from this app's callers.
package com.donkingliang.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens the system image picker (and the camera, when asked), copies the chosen images into
 * files/images and returns their paths under "select_result", with "is_camera_image" true for a
 * camera shot. Needs a manifest entry:
 * {@code <activity android:name="com.donkingliang.imageselector.PickImageActivity"
 * android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false"/>}
 */
public class PickImageActivity extends Activity {
    public static final String EXTRA_CAMERA = "use_camera";
    public static final String EXTRA_MAX = "max_select_count";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker is already open
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (getIntent().getIntExtra(EXTRA_MAX, 1) > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent start = pick;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false) && cameraAllowed()) {
            start = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        try {
            startActivityForResult(start, REQUEST_PICK);
        } catch (RuntimeException e) {
            finish();
        }
    }

    /** The camera intent fails when the app declares CAMERA but has not been granted it. */
    private boolean cameraAllowed() {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        try {
            String[] declared = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            return declared == null || !Arrays.asList(declared).contains(Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        new Thread(() -> {
            ArrayList<String> paths = new ArrayList<>();
            Object extra = data.getExtras() == null ? null : data.getExtras().get("data");
            // Without EXTRA_OUTPUT the Android camera returns only a small thumbnail Bitmap under
            // "data", so a camera shot here is thumbnail sized; the library's own camera flow
            // saves the full photo to a file.
            Bitmap shot = extra instanceof Bitmap ? (Bitmap) extra : null;
            if (shot != null) {
                File file = newFile();
                try (OutputStream out = new FileOutputStream(file)) {
                    shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    paths.add(file.getAbsolutePath());
                } catch (IOException e) {
                    file.delete();
                }
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
                if (uris.isEmpty() && data.getData() != null) {
                    uris.add(data.getData());
                }
                // ACTION_GET_CONTENT puts no cap on how many images can be picked, so picks beyond
                // max are dropped here without notice; the library's own gallery stops the user at
                // the limit.
                for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                    String path = copy(uri);
                    if (path != null) {
                        paths.add(path);
                    }
                }
            }
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent()
                        .putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths)
                        .putExtra(ImageSelector.IS_CAMERA_IMAGE, shot != null));
                finish();
            });
        }).start();
    }

    private File newFile() {
        File dir = new File(getFilesDir(), "images");
        dir.mkdirs();
        return new File(dir, "img_" + System.nanoTime() + ".jpg");
    }

    /**
     * Results are copies in the app's private files directory, not the picked images' own paths as
     * the library returns them.
     */
    private String copy(Uri uri) {
        File file = newFile();
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }
}
