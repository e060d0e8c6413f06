/*
 * No-argument callback run after a tip dialog's confirm tap has dismissed it.
 */
package com.valdetra.smartmeter.window.impl;

public interface OnGoTipDialogHaldler {
    public abstract void OnSureClick();
}
