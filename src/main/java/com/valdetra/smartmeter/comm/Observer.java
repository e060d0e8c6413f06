/*
 * Callbacks that ObserverManager makes on each registered listener: disConnected for a lost
 * device, addConnected for a new one.
 */
package com.valdetra.smartmeter.comm;

import com.clj.fastble.data.BleDevice;

/**
 * Told by ObserverManager when a device connects or disconnects.
 */
public interface Observer {

    void disConnected(BleDevice bleDevice);

    void addConnected(BleDevice bleDevice);
}
