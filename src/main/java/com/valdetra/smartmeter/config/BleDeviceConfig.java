/*
 * Holds the integer type codes 120 to 123 that identify combined, heart-rate, cadence and speed
 * BLE sensors.
 */
package com.valdetra.smartmeter.config;

public class BleDeviceConfig {
    public static final int Ble_DeviceType_Combine = 121;
    public static final int Ble_DeviceType_Hrm = 120;
    public static final int Ble_DeviceType_Speed = 123;
    public static final int Ble_DeviceType_Cadence = 122;


}
