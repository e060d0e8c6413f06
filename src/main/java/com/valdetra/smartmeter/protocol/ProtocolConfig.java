/*
 * Central table of protocol constants: command type codes kept as hex text, type and status codes
 * as ints, and field lengths and start offsets for slicing received records. Nothing here has
 * behaviour; what matters is how the numbers fit together. Several lengths are sums of smaller
 * field lengths, and each record offset steps forward by twice the previous field's byte length.
 * An edited entry therefore leaves the related sums and offsets out of step unless they change
 * with it.
 */
package com.valdetra.smartmeter.protocol;

/**
 * 功能描述：协议的一些变量，和状态
 */
public class ProtocolConfig {


    //命令里的cmdType
    //通用
    public static final String CmdType_Upload = "50";
    /**
     * Command types are strings without a 0x prefix, so they can be used directly as the String
     * headType that BleWriteProtocolUtil puts before a length field.
     */
    public static final String CmdType_HS = "52";
    public static final String CmdType_Hardwave = "53"; // hardware data
    public static final String CmdType_Respone = "54";
    public static final String CmdType_Notice = "55";
    public static final String CmdType_RequestBattery = "56";
    public static final String CmdType_MaBiaoSettingData = "57";
    public static final String CmdType_End = "51";
    public static final String CmdType_DateTime = "42";
    public static final String CmdType_Record = "43";//骑行记录包头类型
    public static final String CmdType_Record2 = "44";//历史记录时间更新类型
    public static final String CmdType_SensorList = "45";// 无线感应器列表类型
    /**
     * These share digits with the sensor frame types in BleDataProtocolUtil, but those are matched
     * there as "0x"-prefixed tokens, not as these strings.
     */
    public static final String CmdType_UploadBlockStatus = "10";  //app给固件的ACK||app主动询问状态
    public static final String CmdType_UploadBlockMSG = "11";  //固件主动向APP询问
    public static final String CmdType_UploadBlockInfo = "12";  //app给固件的数据块信息
    public static final String CmdType_UploadDataRequest = "13";  //固件主动向APP请求第N块数据

    public static final String CmdType_D322_RecordDirs = "70";
    public static final String CmdType_D322_RecordDirDetail = "71";
    public static final String CmdType_D322_RecordTripCircle = "72";
    public static final String CmdType_D322_RecordBusy = "73";

    //Update2 多区部份
    public static final String CmdType_Update2Request=  "61";
    public static final String CmdType_Update2Data =    "62";
    public static final String CmdType_Update2Notice =  "60";

    /**
     * Battery data type code, paired with a two-byte data length.
     */
    public static final int CodeData_Type_Battery = 0x01;
    public static final int CmdLength_BatteryData = 2;

    public static final int CodeNotice_Type_EmergencyContacts = 1;// 紧急联系人通知
    public static final int CodeNotice_Type_Disconnect = 2;// 无线（蓝牙、wifi）断开
    /**
     * The notice length of 2 is its type length plus its content length, 1 + 1.
     */
    public static final int CmdLength_Notice = 2;// 通知
    public static final int CmdLength_NoticeType = 1;// 通知类型的长度
    public static final int CmdLength_NoticeContent = 1;// 通知内容的长度

    public static final int CmdLength_ReponseHeadType = 2;// 应答类型的长度
    public static final int CmdLength_ReponseDataType = 1;// 应答数据类型的长度
    public static final int CmdLength_ReponseUploadBin= 4;// 应答升级及上传通用包
    public static final int CmdLength_ReponseWidthType = 5;// 回复宽带头类型

    /**
     * The Update2 info length of 9 equals request type 1 + address 4 + number 4, as declared
     * below.
     */
    public static final int CmdLength_Update2Info = 9;// 区域更新

    //----------Update2----------
    public static final int Update2Reponse_InPreparation = 0x01;
    /**
     * Update2 reply codes run from 1 to 3 (in preparation, ready, end) and fit the one-byte length
     * given by CmdLength_Update2Reponse.
     */
    public static final int Update2Reponse_Ready = 0x02;
    public static final int Update2Reponse_End = 0x03;
    public static final int CmdLength_Update2Reponse = 1;// 区域更新的长度
    //----------多区部份----------
    public static final int CmdLength_Update2Info_ReqType =1;
    public static final int CmdLength_Update2Info_Addr =4;
    public static final int CmdLength_Update2Info_Number=4;



    public static final int CmdLength_DateTime = 25;// 时间更新的长度
    public static final int RecordValueLength = 25;
    public static final int RecordValueLength_Update = 27;
    public static final int RecordValueLength_CyclingUpdate = 29;
    public static final int CmdLength_Record_D322 =  31;
    public static final int CmdLength_Record_42 =  28;//记录 类型：0x42 带4个字节的时间
    public static final int CmdLength_Record = 102;// 记录的长度
    public static final int CmdLength_Record_Update = 110;// 时间更新的长度
    public static final int CmdLength_Record_TimeUpdate = 118;// 更新完成的更新的长度
    public static final int CmdLength_HardwareDataContent = 128;
    /**
     * The hardware data length is the 128-byte content plus 2, i.e. 130.
     */
    public static final int CmdLength_HardwareData = CmdLength_HardwareDataContent + 2;
    /**
     * The sensor list entry of 8 bytes equals the sum of the Valuelength_Sensor_* fields, 1 + 2 +
     * 1 + 1 + 1 + 2. This is also the layout buildSearchDataBean reads from sIndex + 1 to sIndex +
     * 8.
     */
    public static final int CmdLength_SensorList = 8;// 传感器信息列表的长度

    public static final int StartIndexOfRecordCmd_Type = 0;// 记录的起始index 即type
    public static final int StartIndexOfRecordCmd_Length = 4;// 记录的起始index 即length

    /**
     * Length and SerialNo share start 4, and the next field starts at 8, so the serial number
     * spans 4 characters: 2 bytes, matching ValueLength_SerialNo.
     */
    public static final int StartIndexOfRecordCmd_SerialNo = 4;// 记录的起始index 即序号
    /**
     * The record offsets line up as hex-character positions: each start equals the previous start
     * plus twice that field's ValueLength. For example, Speed 8 + 2 × 2 = Cadence 12, Cadence 12 +
     * 2 × 1 = Hrm 14, and LongitudeLatitude 42 + 2 × 8 = Power 58.
     */
    public static final int StartIndexOfRecordCmd_Speed = 8;// 记录的起始index 即速度
    public static final int StartIndexOfRecordCmd_Cadence = 12;// 记录的起始index 即踏频
    public static final int StartIndexOfRecordCmd_Hrm = 14;// 记录的起始index 即心率
    public static final int StartIndexOfRecordCmd_Altitude = 16;// 记录的起始index 海拔
    public static final int StartIndexOfRecordCmd_CumulativeClimb = 20;// 累计爬高
    public static final int StartIndexOfRecordCmd_CumulativeDecline = 24;// 累计下降
    public static final int StartIndexOfRecordCmd_Calorie = 28;// 卡路里
    public static final int StartIndexOfRecordCmd_Mileage = 34;// 里程
    /**
     * Declaration order differs from frame order here. Calorie 28 + 2 × 2 = Slope 32, and Slope 32
     * + 2 × 1 = Mileage 34, so slope comes before mileage in the record.
     */
    public static final int StartIndexOfRecordCmd_Slope = 32;// 坡度
    public static final int StartIndexOfRecordCmd_Time = 38;// 骑行时间
    public static final int StartIndexOfRecordCmd_LongitudeLatitude = 42;// 经纬度
    public static final int StartIndexOfRecordCmd_Power = 58;// 功率
    /**
     * CyclingTime 62 follows Power 58 + 2 × 2.
     */
    public static final int StartIndexOfRecordCmd_CyclingTime = 62;// 累计时间

    /**
     * The time-record offsets follow the same doubling rule but are declared out of order. For
     * example, Temperature 44 + 2 × 1 = TotalProgress 46 and TotalProgress 46 + 2 × 2 = LoadType
     * 50, then CurProgress 52, CycleType 54 and CycleTime 56 each follow a one-byte field.
     */
    public static final int StartIndexOfRecordTimeCmd_Time = 4;
    public static final int StartIndexOfRecordTimeCmd_DrivingTime = 20; // 行驶时间
    public static final int StartIndexOfRecordTimeCmd_Mileage = 16; // 里程
    public static final int StartIndexOfRecordTimeCmd_Calorie = 24; // 卡路里
    public static final int StartIndexOfRecordTimeCmd_AverageSpeed = 28; // 平均速度
    public static final int StartIndexOfRecordTimeCmd_FastestSpeed = 32; // 最快速度
    public static final int StartIndexOfRecordTimeCmd_Climb = 36; // 爬升
    public static final int StartIndexOfRecordTimeCmd_Descent = 40; // 下降
    public static final int StartIndexOfRecordTimeCmd_CycleTime = 56; // 循环时间
    public static final int StartIndexOfRecordTimeCmd_Temperature = 44; // 温度
    public static final int StartIndexOfRecordTimeCmd_CurProgress = 52; // 当前进度
    public static final int StartIndexOfRecordTimeCmd_TotalProgress = 46; // 总进度
    public static final int StartIndexOfRecordTimeCmd_CycleType = 54; // 循环类型
    public static final int StartIndexOfRecordTimeCmd_LoadType = 50; // 负载模式

    /**
     * Field lengths are in bytes; doubling them gives the hex-character step used by the offsets
     * above.
     */
    public static final int ValueLength_Time = 2;
    public static final int ValueLength_SpeedV = 2;
    public static final int ValueLength_CadenceV = 1;
    public static final int ValueLength_HeartV = 1;
    public static final int ValueLength_AltitudeV = 2;
    public static final int ValueLength_CumulativeClimb = 2;
    public static final int ValueLength_CumulativeDecline = 2;
    public static final int ValueLength_Calorie = 2;
    public static final int ValueLength_Mileage = 2;
    public static final int ValueLength_SlopeV = 1;
    public static final int ValueLength_LatLong = 8;
    public static final int ValueLength_PowerV = 2;
    public static final int ValueLength_SerialNo = 2;

    /**
     * The per-field sizes of one sensor list entry, in frame order; their total is
     * CmdLength_SensorList.
     */
    public static final int Valuelength_Sensor_Index = 1;
    public static final int Valuelength_Sensor_DeviceId = 2;
    public static final int Valuelength_Sensor_DeviceType = 1;
    public static final int Valuelength_Sensor_TranType = 1;
    public static final int Valuelength_Sensor_Rssi = 1;
    public static final int Valuelength_Sensor_ManunfacturerId = 2;

    public static final int ValueLength_Power = 2;
    public static final int ValueLength_TempV = 1;
    public static final int ValueLength_CurProgress = 1;
    public static final int ValueLength_NewCycleTime = 2;
    public static final int ValueLength_CyclingType = 1;
    public static final int ValueLength_LoadType = 1;
    public static final int ValueLength_ResistanceLevel = 1;
    public static final int ValueLength_TotalProgress = 2;

    public static final int ValueLength_ClimbDistance = 3;
    /**
     * Same value as ValueLength_LatLong.
     */
    public static final int ValueLength_LatLng = 8;
    public static final int ValueLength_END = 1;

    public static final int CmdReceiveDataType_RouteBook = 0x00;
}
