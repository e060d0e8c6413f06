/*
 * Shows a semi-transparent window with an image spinning endlessly. onCreate inflates the layout,
 * builds the rotation through initLoading and starts it on the image. The back key dismisses the
 * window, while touches outside it do not.
 */
package com.valdetra.smartmeter.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valdetra.smartmeter.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    AnimationSet animationSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key event reaches the default Dialog handling; only
        // back has an effect, and only while the dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
        }
        return true;
    }

    /**
     * 加载图片
     */
    private void initView() {
        setContentView(R.layout.window_loading);
        ImageView loadingImg = (ImageView) findViewById(R.id.img_loading);
        // Must run before startAnimation below, since animationSet stays null until initLoading
        // builds it.
        initLoading();

        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wm = this.getWindow().getAttributes();
        // 0.8 makes the whole window 80% opaque.
        wm.alpha = 0.8f;
        this.getWindow().setAttributes(wm);
        setCancelable(true);
        loadingImg.startAnimation(animationSet);
    }

    public void initLoading() {
        animationSet = new AnimationSet(true);
        // Rotates from 0 to 359 degrees about the image's own centre, at 0.5 of its width and 0.5
        // of its height.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // 设置循环播放
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        // One turn every 2000 ms; the linear interpolator on the set keeps the speed constant
        // through each turn.
        rotateAnimation.setDuration(2 * 1000);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animationSet.setInterpolator(linearInterpolator);
        animationSet.addAnimation(rotateAnimation);
    }
}
