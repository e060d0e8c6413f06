/*
 * A tip popup that inflates its own layout at full width and content height. The caller places it
 * with showLocation, and its button dismisses it.
 */
package com.valdetra.smartmeter.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valdetra.smartmeter.R;

/**
 * Tip explaining the ride detail summary; its button closes it.
 */
public class DataInfoSummaryWindow extends PopupWindow {

    public DataInfoSummaryWindow(Activity activity) {
        // The root is null because the popup has no parent view yet. The final true makes it
        // focusable, so back presses and outside taps reach it.
        super(LayoutInflater.from(activity).inflate(R.layout.window_data_summary_info, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable lets outside taps dismiss the popup on older platforms.
        // Transparent leaves the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getContentView().findViewById(R.id.btn_data_summary_ok).setOnClickListener(v -> dismiss());
    }

    public void showLocation(View parent, int gravity, int x, int y) {
        // Gravity and offsets are taken relative to the window that holds parent.
        showAtLocation(parent, gravity, x, y);
    }
}
