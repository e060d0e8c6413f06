/*
 * Small app-wide helpers: a toast that can be raised from any thread, the running SDK level, and a
 * short text form for Bluetooth UUIDs.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdetra.smartmeter.DemoCache;

import java.util.Locale;

public class Utils {

    /**
     * Shows a short toast through the application context that App puts in DemoCache, so it works
     * from any thread; nothing shows before App has started.
     */
    public static void showToast(final String msg) {
        final Context context = DemoCache.Companion.getContext();
        if (context == null) {
            return;
        }
        // Posting to the main looper lets worker threads call this. A Toast made on a thread
        // without a Looper throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The 16-bit form of a UUID built on the Bluetooth base UUID, e.g.
     * "0000180f-0000-1000-8000-00805f9b34fb" gives "0x180F"; any other UUID comes back unchanged.
     */
    public static String getUuid(String uuid) {
        // 36 is the dashed UUID length. The leading "0000" is all digits and needs no case
        // folding. The base suffix is compared in lowercase, so "...-00805F9B34FB" matches too.
        if (uuid != null && uuid.length() == 36 && uuid.startsWith("0000")
                && uuid.toLowerCase(Locale.ROOT).endsWith("-0000-1000-8000-00805f9b34fb")) {
            // Uppercasing makes "2a37" and "2A37" give the same text.
            return "0x" + uuid.substring(4, 8).toUpperCase(Locale.ROOT);
        }
        return uuid;
    }
}
