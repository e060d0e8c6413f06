/*
 * Reads the bottom stable inset from the decor view's root window insets, which are null until the
 * view is attached.
 */
package com.valdetra.smartmeter.utils;

import android.app.Activity;
import android.view.WindowInsets;

public class GetNavigationBarHeight {

    /**
     * The height in pixels of the navigation bar at the bottom of the window; 0 without one or
     * before the window is attached.
     */
    public static int getNavigationBarHeight(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getStableInsetBottom();
    }
}
