/*
 * Shows a tip message with a single confirm view; tapping it dismisses the dialog and then
 * notifies the registered handler, if one is set. Both constructors use the dialog_tip style and
 * differ only in whether a tip text is supplied.
 */
package com.valdetra.smartmeter.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.utils.StringUtils;
import com.valdetra.smartmeter.window.impl.OnGoTipDialogHaldler;

public class GoTipDialog extends Dialog {
    TextView txtTip, tvSure, tvTipContent;
    Context context;
    String tipContent;

    OnGoTipDialogHaldler handler;

    public GoTipDialog(Context context) {
        super(context, R.style.dialog_tip);
        this.context = context;
    }

    public GoTipDialog(Context context, String tipContent) {
        super(context, R.style.dialog_tip);
        this.context = context;
        this.tipContent = tipContent;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_go_tip);

        tvSure = (TextView) findViewById(R.id.btn_tip_sure);
        txtTip = (TextView) findViewById(R.id.txt_dialog_tip);
        tvTipContent = (TextView) findViewById(R.id.tv_dialog_tip_content);

        // Without tip text, the layout's default content stays.
        if (!StringUtils.isEmpty(tipContent)) {
            tvTipContent.setText(tipContent);
        }
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The handler runs after the dialog has already been asked to close.
                GoTipDialog.this.dismiss();
                if (handler != null) {
                    handler.OnSureClick();
                }
            }
        });

    }

    /**
     * Registering replaces any earlier handler; with null, a tap only dismisses.
     */
    public void setOnTipDialogClick(OnGoTipDialogHaldler handler) {
        this.handler = handler;
    }
}
