/*
 * Callback pair reporting whether a BLE write succeeded or failed.
 */
package com.valdetra.smartmeter.protocol.impl;

import com.clj.fastble.exception.BleException;

public interface SendCallMSgToSifiImpl {
    public void onWriteSuccess();

    public void onWriteFailure(BleException exception);
}
