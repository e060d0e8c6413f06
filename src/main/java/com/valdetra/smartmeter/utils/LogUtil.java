/*
 * Thin wrappers over android.util.Log that add a fixed "MsgInfo：" prefix to every message. Each
 * level (i, d, e) has two forms: one takes a caller tag, and the other uses the default tag
 * "BleMsg".
 */
package com.valdetra.smartmeter.utils;

import android.util.Log;

public class LogUtil {

    private final static String TAG = "BleMsg";

    private final static String contentTag = "MsgInfo：";

    /**
     * isShow is a compile-time true, so every wrapper always logs; setting it to false would
     * silence all six methods together.
     */
    private final static boolean isShow = true;

    /**
     * The TAG parameter hides the static field of the same name, so this form logs under the
     * caller's tag.
     */
    public static void i(String TAG, String msg) {

        if (isShow) {

            Log.i(TAG, contentTag + msg);
        }
    }

    public static void i(String msg) {

        if (isShow) {

            Log.i(TAG, contentTag + msg);
        }
    }

    public static void d(String TAG, String msg) {

        if (isShow) {

            Log.d(TAG, contentTag + msg);
        }
    }

    public static void d(String msg) {

        if (isShow) {

            Log.d(TAG, contentTag + msg);
        }
    }

    public static void e(String TAG, String msg) {

        if (isShow) {

            Log.e(TAG, contentTag + msg);
        }
    }

    public static void e(String msg) {

        if (isShow) {

            Log.e(TAG, contentTag + msg);
        }

    }
}
