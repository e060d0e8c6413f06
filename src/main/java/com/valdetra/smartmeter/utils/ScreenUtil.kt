/*
 * Gives the display width from the context's resources, read anew on every call.
 */
package com.valdetra.smartmeter.utils

import android.content.Context

class ScreenUtil {
    companion object {
        /** In pixels. */
        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
    }
}
