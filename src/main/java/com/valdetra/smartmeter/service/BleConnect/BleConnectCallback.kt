/*
 * Receives the callbacks of one connection attempt, each carrying the BleDevice and, once a link
 * exists, its BluetoothGatt and the GATT status code, so an implementer can tell the results of
 * several devices apart.
 */
package com.valdetra.smartmeter.service.BleConnect

import android.bluetooth.BluetoothGatt
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

/**
 * What BleConnectManager.connectBleDevice reports about one connection attempt.
 */
interface BleConnectCallback {

    fun onStartConnect()

    fun onConnectFail(bleDevice: BleDevice, exception: BleException)

    /** Called 2.5 s after the link is up, once MTU and PHY have been requested. */
    fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int)

    fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice, gatt: BluetoothGatt, status: Int)
}
