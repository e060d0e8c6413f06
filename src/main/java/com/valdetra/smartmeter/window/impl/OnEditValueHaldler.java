/*
 * Callback given the dialog and the entered text when confirm is tapped.
 */
package com.valdetra.smartmeter.window.impl;

import android.app.Dialog;

public interface OnEditValueHaldler {
    public abstract void onSureClick(Dialog dialog, String editValue);
}
