/*
 * Provides static helpers, reached through the companion object, that find the meter's own GATT
 * service and characteristics from the UUIDs in BleDefaultUuid. Other helpers find a standard
 * Bluetooth service or characteristic from its 16-bit short form; for example, "180F" becomes
 * 0000180F-0000-1000-8000-00805f9b34fb. Service lookups go through BleManager's BluetoothGatt for
 * the device, so they only find something once Android has discovered the services. Characteristic
 * lookups take a service found earlier, and a null service simply gives null.
 */
package com.valdetra.smartmeter.protocol.socket

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.utils.BleDefaultUuid
import java.util.UUID

/**
 * Looks up the meter's GATT service and characteristics (BleDefaultUuid) on a connected device.
 * Each lookup gives null when the device is not connected or does not offer it.
 */
class BleSocketUtil {

    companion object {
        /**
         * UUID.fromString throws IllegalArgumentException for a malformed constant, before any
         * device is touched.
         */
        fun getCycleService(bleDevice: BleDevice?): BluetoothGattService? =
            getService(bleDevice, UUID.fromString(BleDefaultUuid.Cycle_Service_UUID))

        /** isWrite: the characteristic commands are written to; else the one the meter notifies on. */
        fun getCharateristicFromService(service: BluetoothGattService?, isWrite: Boolean): BluetoothGattCharacteristic? =
            service?.getCharacteristic(
                UUID.fromString(
                    if (isWrite) BleDefaultUuid.Cycle_Characteristic_Write_UUID
                    else BleDefaultUuid.Cycle_Characteristic_Read_UUID
                )
            )

        /** A standard service by its 16-bit form, e.g. "180F" (battery). */
        fun getDeviceService(bleDevice: BleDevice?, uuid16: String): BluetoothGattService? =
            getService(bleDevice, uuidOf16(uuid16))

        /** A standard characteristic by its 16-bit form, e.g. "2A19" (battery level). */
        fun getDeviceCharateristicFromService(service: BluetoothGattService?, uuid16: String): BluetoothGattCharacteristic? =
            service?.getCharacteristic(uuidOf16(uuid16))

        private fun getService(bleDevice: BleDevice?, uuid: UUID): BluetoothGattService? {
            // A null device returns null before BleManager is asked at all.
            bleDevice ?: return null
            // Both the gatt and the service can be null, and the safe call turns either case into
            // a single null result.
            return BleManager.getInstance().getBluetoothGatt(bleDevice)?.getService(uuid)
        }

        // A 16-bit UUID stands for the Bluetooth base UUID with those 4 digits in place of xxxx.
        private fun uuidOf16(uuid16: String): UUID =
            UUID.fromString("0000$uuid16-0000-1000-8000-00805f9b34fb")
    }
}
