/*
 * Shows a permission notice that cannot be cancelled by the back key or by outside taps. Its only
 * exit is the acknowledge view, which closes the dialog and then calls afterAsk on the registered
 * handler.
 */
package com.valdetra.smartmeter.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valdetra.smartmeter.R;

public class PhoneSmsPermissonDialog extends Dialog {

    OnPSmsPermissionDialogHandler mHandler;

    public PhoneSmsPermissonDialog(Context context) {
        super(context);
    }

    public PhoneSmsPermissonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone_sms_permisson);
        // Blocks cancelling by back key and outside touch, so the user must tap the acknowledge
        // view to leave.
        setCancelable(false);

        findViewById(R.id.tv_permission_ps_know).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhoneSmsPermissonDialog.this.dismiss();
                        if (mHandler != null) {
                            mHandler.afterAsk();
                        }
                    }
                });
    }

    /**
     * Callback run once the notice is acknowledged, after dismiss has been called.
     */
    public interface OnPSmsPermissionDialogHandler {
        void afterAsk();
    }

    public void setOnPSPermissionAskListener(
            OnPSmsPermissionDialogHandler handler) {
        mHandler = handler;
    }
}
