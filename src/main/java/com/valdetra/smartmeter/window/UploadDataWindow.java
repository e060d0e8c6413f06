/*
 * A popup menu for a ride with three rows sharing one onClick. The owner registers an
 * OnUploadDataWindowClickHandler and then calls showLocation. Each tap is mapped by view id to one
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
 * Ride detail menu: upload the ride to the linked app, delete it, or cancel. Any tap closes the
 * window before the handler is told.
 */
public class UploadDataWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Optional; with none set, taps only close the window.
     */
    private OnUploadDataWindowClickHandler handler;

    public UploadDataWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.window_upload_data, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getContentView().findViewById(R.id.tv__wind_upload_data_app).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_wind_upload_data_del).setOnClickListener(this);
        // Cancel shares the listener, but no branch matches its id, so it only dismisses.
        getContentView().findViewById(R.id.tv_wind_upload_data_cancel).setOnClickListener(this);
    }

    public void setOnUploadDataWindowClickListener(OnUploadDataWindowClickHandler handler) {
        // A later call replaces the earlier handler, and null clears it.
        this.handler = handler;
    }

    public void showLocation(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first lets the handler show a confirmation or start the upload with this menu
        // gone.
        dismiss();
        if (handler == null)
            return;
        // The id compared here, tv__wind_upload_data_app with its double underscore, must match
        // the one registered in the constructor.
        if (v.getId() == R.id.tv__wind_upload_data_app) {
            handler.onUploadThirdAppClick();
        } else if (v.getId() == R.id.tv_wind_upload_data_del) {
            handler.onDeleteDataClick();
        }
    }

    /**
     * Implemented by the screen that opens the menu, with one method for each action row.
     */
    public interface OnUploadDataWindowClickHandler {
        void onUploadThirdAppClick();

        void onDeleteDataClick();
    }
}
