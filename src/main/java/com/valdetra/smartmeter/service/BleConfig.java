/*
 * Shared BLE constants: broadcast action names for scan and connection events, device type codes,
 * and packet sizing values.
 */
package com.valdetra.smartmeter.service;

public class BleConfig {

    //广播常量
    public static final String BLE_ACTION_SCAN_ScanFinished = "com.valdetra.smartmeter.BLEScan_Finished";
    /**
     * Each action string is distinct, so a receiver can tell scan and connection events apart by
     * action alone.
     */
    public static final String BLE_ACTION_SCAN_ScanStarted = "com.valdetra.smartmeter.BLEScan_Stared";
    public static final String BLE_ACTION_SCAN_Scaning = "com.valdetra.smartmeter.BLEScan_Scaning";
    public static final String BLE_ACTION_SCAN_Connected = "com.valdetra.smartmeter.BLEScan_Connected";
    public static final String BLE_ACTION_SCAN_ConnectFail = "com.valdetra.smartmeter.BLEScan_ConnectFail";
    public static final String BLE_ACTION_SCAN_DisConnected = "com.valdetra.smartmeter.BLEScan_DisConnected";
    public static final String BLE_ACTION_SCAN_StartConnect = "com.valdetra.smartmeter.BLEScan_StartConnect";


    //UUID常量定义
    public static final String DeviceType_Riding_Code = "0x1814";  //码表
    public static final String DeviceType_Step_Code = "0x1816"; //跑步机
    /**
     * The _S suffix keeps the speed type a different string from the step type, which shares
     * 0x1816.
     */
    public static final String DeviceType_Speed_Code = "0x1816_S"; //速度
    public static final String DeviceType_Power_Code = "0x1804";
    public static final String DeviceType_Heart_Code = "0x180D";
    public static final String DeviceType_CodeTable_Code = "0x6473";//码表

    public static final int BLE_HEADTYPE = 0x02;
    public static final int BLE_ATT = 3;
    public static final int BLE_MTU = 247;
    public static final int BLE_HEAD_BYTE_LENGTH = 0;
    /**
     * Nothing in this class ties these sizes together; UploadBinByteSize (128) stays under
     * MaxUploadBinByteSize (232) only because of the values chosen.
     */
    public static final int UploadBinByteSize = 128; //每次传输Bin文件的大小
    public static final int MaxUploadBinByteSize = 232;   //单次传输Bin文件的最大字节数
}
