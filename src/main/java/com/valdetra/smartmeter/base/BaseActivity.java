/*
 * Fixes the start-up order that screens rely on: layout, back arrow, init, initView,
 * afterInitView, so views exist before initView looks them up. It also owns one LoadingDialog that
 * is made lazily. showLoading and hideLoading post to the main thread to use it, and onDestroy
 * dismisses it. Permission checks go to BlePermissionUtil.
 */
package com.valdetra.smartmeter.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.utils.BlePermissionUtil;
import com.valdetra.smartmeter.window.dialog.LoadingDialog;

/**
 * Base for screens: sets the layout of contentViewId, lets the title bar's back arrow
 * (img_title_back) close the screen, then calls init, initView and afterInitView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context mContext;

    private LoadingDialog mLoadingDialog;

    public abstract int contentViewId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so init, initView and afterInitView all find it filled.
        mContext = this;
        setContentView(contentViewId());
        // Layouts without a title bar give null here, and the check leaves them with no back
        // handler.
        View back = findViewById(R.id.img_title_back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        init(savedInstanceState);
        initView();
        afterInitView(savedInstanceState);
    }

    /**
     * Runs before initView, with the state onCreate got.
     */
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Runs after initView, with the state onCreate got.
     */
    protected void afterInitView(Bundle savedInstanceState) {
    }

    /**
     * The text of the title bar (title_name), for layouts that have one.
     */
    public void setTitleName(String title) {
        TextView titleView = findViewById(R.id.title_name);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Shows the loading dialog; may be called from any thread.
     */
    public void showLoading() {
        // Posted to the main thread because views and dialogs may only be touched there, which
        // lets workers call this directly.
        runOnUiThread(() -> {
            // A dialog cannot be attached to the window of a finishing or destroyed activity, so a
            // late request is dropped.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Made on first use and reused, and the isShowing check below means repeated calls
            // never stack dialogs.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        });
    }

    /**
     * Hides the loading dialog; may be called from any thread.
     */
    public void hideLoading() {
        runOnUiThread(() -> {
            // Null until showLoading has run once, so hiding before any show does nothing.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        });
    }

    public boolean lacksPermission(String permission) {
        return lacksPermission(new String[]{permission});
    }

    /**
     * True when any of the permissions is not granted.
     */
    public boolean lacksPermission(String[] permissions) {
        return BlePermissionUtil.Companion.lacksPermission(this, permissions);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive the screen's window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
