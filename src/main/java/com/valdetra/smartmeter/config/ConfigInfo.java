/*
 * Collects app-wide constants: broadcast action strings, build switches, timing values, vendor
 * IDs, notification-source package names and the numeric codes for device UI screens and
 * hardware-version fields. Nothing here holds state, and every member is a compile-time constant,
 * so other classes take in the value when they are compiled and a change only takes effect after
 * they are recompiled.
 */
package com.valdetra.smartmeter.config;

/**
 * 配置信息类
 */
public class ConfigInfo {

    /**
     * A broadcast action name only links a sender and a receiver when both use the exact same
     * string, so change the value here rather than copying the literal elsewhere.
     */
    public static final String SendRequestDataTest = "com.valdetra.smartmeter.RequestDataTest";
    /**
     * These switches are static final booleans, so the compiler drops any branch guarded by one
     * that is false, and flipping one needs a rebuild.
     */
    public static final boolean isApplyGooglePlay = false; //  发布Google Play
    public static final boolean isTestVersion = false;        // 测试版本
    public static final String User_Agreement = "http://www.vendor.example/agreement.html"; //用户协议
    public static final boolean isTransTest = false;
    public static final boolean isTransTestAssect = false;// 数据传输测试
    public static final boolean DISPLAY_OSM_WEBVIEWJS = true;//打开显示点击 OSM地图点绑定webviewJS
    //	升级MCU广播
    public static final String SendUpgradeMcu_DataRequest = "com.valdetra.smartmeter.UpgradeMcuDataRequest";
    public static final String SendUpgradeMcu_Status = "com.valdetra.smartmeter.UpgradeMcuStatus";
    public static final String SendMaBiaoSettingData = "com.valdetra.smartmeter.MaBiaoSettingData";
    public static final String SendDataResponseFromCode = "com.valdetra.smartmeter.SendDataResponse";// 码表设置数据接收。
    /**
     * Scan window in milliseconds: 1000 * 30 = 30,000 ms, or 30 seconds.
     */
    public static final int ValidityBleDeviceScanTime = 1000 * 30;
    //动画执行时间间隔
    public final static int WaterBallAnimationInterval = 500;

    //删除数据日志文件
    public final static String DeleteDataFile = "com.valdetra.smartmeter.deleteDataFile";
    public final static String SendRequestData = "com.valdetra.smartmeter.RequestData";
    public final static String SendReadHardwaveData = "com.valdetra.smartmeter.ReadHardwaveData";
    // OTA升级，dismiss 升级进度对画框
    public final static String UploadBinFileProgressBroadcast = "com.valdetra.smartmeter.uploadBinFileProgress";
    public final static String DismissUploadBinFileProBroadcast = "com.valdetra.smartmeter.dismissUploadBinFileProgress";
    public final static String EndOfDataTransmission = "com.valdetra.smartmeter.endTransmission";             //结束数据传输
    public final static String StartProgressOfDataTransmission = "com.valdetra.smartmeter.startProgressTransmission";             //开始数据传输
    public final static String DismissProgressOfDataTransmission = "com.valdetra.smartmeter.dismissProgressTransmission";             //关闭数据传输
    // 设备生产公司ID(Vendor)信息；
    public final static int Manufacturer_Ltd = 0x0141;                                                      //厂商代号。
    public final static int Manufacturer_Ltd_NO2 = 0x0142;                                                  //第二品牌。
    public final static int Manufacturer_Ltd_NO2_Upgrading = 0x014C;                                        //固件升级中。
    // 消息通知开关类型
    public final static String MsgNotifySwtich_All = "1";
    public final static String MsgNotifySwtich_CAll = "2";
    public final static String MsgNotifySwtich_SMS = "3";
    public final static String MsgNotifySwtich_QQ = "4";
    public final static String MsgNotifySwtich_WeChat = "5";
    public final static String MsgNotifySwtich_FaceBook = "6";
    // 通知来源应用包名。
    public static final String Pakcage_FaceBook1 = "com.facebook.katana";
    public static final String Pakcage_FaceBook2 = "com.facebook.orca";
    public static final String Package_WeChat = "com.tencent.mm";
    public static final String Package_QQ = "com.tencent.mobileqq";
    public static final String Package_MMS = "com.android.mms";
    /**
     * Holds Package_MMS without its leading "com." segment, and Package_Call_End relates to
     * Package_CALL the same way.
     */
    public static final String Package_MMS_End = "android.mms";
    public static final String Package_MMS_1Jia = "com.google.android.apps.messaging";  // 第三方短信。
    public static final String Package_MMS_SamSung = "com.samsung.android.messaging";  // 第三方短信。
    public static final String Package_CALL = "com.android.incallui";
    public static final String Package_Call_End = "android.incallui";
    public static final String Package_Call_1jia = "com.google.android.dialer";         // 第三方电话。

    /**
     * Device UI codes run consecutively from 0x00 to 0x05, with DeviceType_CodeTable at 0x00.
     */
    public final static int DeviceType_CodeTable = 0x00;
    public final static int DeviceType_Riding = 0x01;//设备骑行UI。
    public final static int DeviceType_Power = 0x02;//设备功率UI.
    public final static int DeviceType_Heart = 0x03;//设备心率UI。
    public final static int DeviceType_Step = 0x04;//设备步踏UI。
    public final static int DeviceType_Speed = 0x05;//设备速度UI。
    // device info HardwareVerion解析类型。
    public final static int HareType_UnitType = 0x01; //unit type
    public final static int HareType_PlatForm = 0x02;//平台。
    public final static int HareType_Version = 0x03;//基板号。
    public final static int HareType_Date = 0x04;//硬件制造时间。
    public final static int HareType_SoftwareVersion = 0x05;//softwareVersion
    public static final String TestUnitType = "LS-111111"; // 测试专用
    public static final String DownloadLink_S_Url = "http://vendor.example/download.html";
    public static final String Privacy_Agreement = "http://www.vendor.example/test.html";
}
