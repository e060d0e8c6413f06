/*
 * A popup menu whose four rows all report to one onClick. The owner registers an
 * OnShareDataWindowClickHandler and then calls showLocation. Each tap is mapped by view id to one
 * handler method.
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
 * Ride detail share menu: share a picture, save as GPX, share the GPX file, or cancel. Any tap
 * closes the window before the handler is told.
 */
public class ShareDataWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Optional; with none set, taps only close the window.
     */
    private OnShareDataWindowClickHandler handler;

    public ShareDataWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.window_share_data, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable lets outside taps dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getContentView().findViewById(R.id.tv_wind_share_data_picture).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_wind_share_data_savegpx).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_wind_share_data_sharegpx).setOnClickListener(this);
        // Cancel shares the listener, but no branch in onClick matches its id, so it only
        // dismisses.
        getContentView().findViewById(R.id.tv_wind_share_data_cancel).setOnClickListener(this);
    }

    public void setOnShareDataWindowClickListener(OnShareDataWindowClickHandler handler) {
        // A later call replaces the earlier handler, and null clears it.
        this.handler = handler;
    }

    public void showLocation(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first lets the handler open another window or screen without this one still
        // on top.
        dismiss();
        if (handler == null)
            return;
        if (v.getId() == R.id.tv_wind_share_data_picture) {
            handler.onSharePictureClick();
        } else if (v.getId() == R.id.tv_wind_share_data_savegpx) {
            handler.onSaveGPXFileClick();
        } else if (v.getId() == R.id.tv_wind_share_data_sharegpx) {
            handler.onShareGpxFileClick();
        }
    }

    /**
     * Implemented by the screen that opens the menu, with one method for each action row.
     */
    public interface OnShareDataWindowClickHandler {
        void onSharePictureClick();

        void onSaveGPXFileClick();

        void onShareGpxFileClick();
    }
}
