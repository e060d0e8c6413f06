/*
 * Shows a tip text and an input field, and hands the typed text to a registered handler when the
 * confirm view is tapped. Views are looked up only in onCreate, so the tip must be given to the
 * constructor, and setEditValue only takes effect once the dialog has been created. Cancel
 * dismisses the dialog; confirm does not, leaving the handler to dismiss the dialog it receives.
 */
package com.valdetra.smartmeter.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.utils.StringUtils;
import com.valdetra.smartmeter.window.impl.OnEditValueHaldler;

public class EditValueDialog extends Dialog {
    TextView txtTip, tvSure, tvTipContent, tvCancel;
    Context context;
    EditText etvValue;
    String tipContent;

    OnEditValueHaldler handler;

    public EditValueDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Uses the dialog_tip style; the one-argument constructor keeps the default theme and leaves
     * tipContent null.
     */
    public EditValueDialog(Context context, String tipContent) {
        super(context, R.style.dialog_tip);
        this.context = context;
        this.tipContent = tipContent;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_value);

        tvSure = (TextView) findViewById(R.id.btn_edit_value_sure);
        txtTip = (TextView) findViewById(R.id.txt_dialog_edit_tip);
        tvCancel = (TextView) findViewById(R.id.btn_tip_edit_cancel);
        tvTipContent = (TextView) findViewById(R.id.tv_dialog_edit_tip_content);
        etvValue = (EditText) findViewById(R.id.etv_dialog_edit_value);

        // With an empty or null tip, the layout's own text stays in place.
        if (!StringUtils.isEmpty(tipContent)) {
            tvTipContent.setText(tipContent);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EditValueDialog.this.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String editValue = etvValue.getText().toString();
                // Empty input is dropped without notice, so the handler only ever receives
                // non-empty text.
                if (!StringUtils.isEmpty(editValue)) {
                    if (handler != null) {
                        handler.onSureClick(EditValueDialog.this, editValue);
                    }
                }
            }
        });
    }

    /**
     * Null text is ignored rather than clearing the field.
     */
    public void setEditValue(String strValue) {
        if (strValue != null) {
            if (etvValue != null) {
                etvValue.setText(strValue);
            }
        }
    }

    public void setOnEditValueDialogClick(OnEditValueHaldler handler) {
        this.handler = handler;
    }
}
