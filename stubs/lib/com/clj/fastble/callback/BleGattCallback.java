// Small stand-in written from this app's callers; BleManager calls it on the main thread.
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** The link is up and its services are discovered. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** isActiveDisConnected: the app asked for it through BleManager.disconnect. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
