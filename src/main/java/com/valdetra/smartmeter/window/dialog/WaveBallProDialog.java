/*
 * Wraps a WaveBallProgress view in a non-cancellable dialog with the loading_dialog style, letting
 * callers feed in a percentage and recolour the ball and its background. Views exist only after
 * onCreate, so calls made before the dialog is shown are skipped.
 */
package com.valdetra.smartmeter.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.widget.WaveBallProgress;

public class WaveBallProDialog extends Dialog {
    WaveBallProgress waveBallProgress;
    RelativeLayout rlayoutBg;

    public WaveBallProDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waveballprogress);
        setCancelable(false);
        initView();
    }

    private void initView() {
        waveBallProgress = (WaveBallProgress) findViewById(R.id.waveballprogress_loading);
        rlayoutBg = (RelativeLayout) findViewById(R.id.rlayout_waveballpro_bg);
    }

    /**
     * Passes percent unchanged to startProgress; no range check happens here.
     */
    public void setProgress(int percent) {
        if (waveBallProgress != null) {
            waveBallProgress.startProgress(percent);
        }
    }

    public void setColor(Context context, int anger, int betweenColor,
            int waveColor, int rlayoutBgResId) {
        // The three colour values are applied together only if each one is positive; otherwise the
        // ball keeps its current colours, though the background can still change.
        if (anger > 0 && betweenColor > 0 && waveColor > 0) {
            if (waveBallProgress != null) {
                waveBallProgress.setColor(context, anger, betweenColor,
                        waveColor);
            }
        }
        // rlayoutBg is set in onCreate, so a positive id passed before the dialog is
        // shown is ignored.
        if (rlayoutBgResId > 0 && rlayoutBg != null) {
            rlayoutBg.setBackgroundResource(rlayoutBgResId);
        }
    }

}
