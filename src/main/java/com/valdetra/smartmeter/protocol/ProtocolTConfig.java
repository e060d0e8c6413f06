/*
 * Holds the numeric and string constants of a byte protocol: command ids, sub-type codes, field
 * lengths in bytes, result and status codes, and message-type tags. Every member is public static
 * final with a constant initializer, so Java copies each value into the classes that read it, and
 * changing a value means recompiling those classes.
 */
package com.valdetra.smartmeter.protocol;

public class ProtocolTConfig {
	/************* 命令ID定义 ******************************************************/
	/** 仪表传详细信息 */
	public static final int CheckD322RecordDataDir = 0xF0;
	/** APP发起获取详细数据 */
	public static final int RequestD322RecordData = 0xF1; // 请求详细数据
	/**
	 * Sub-type codes 1 to 4 reuse numbers that other groups here also use, such as
	 * Request_SensorList and NickName_Call, so a value means something only within its own group.
	 */
	public static final int Type_RecordSum = 1; // 记录文件总数
	public static final int Type_RecordDir = 2; // 用于记录文件夹的文件架构
	public static final int Type_RecordClearAll = 3; // 用于清空骑行记录
	public static final int Type_UploadStatusGet = 4; // 获取当前后台升级的状态、固件版本和硬件版本

	public static final int End_BookRoute = 0x01;
	public static final int End_UploadBin = 0x00;
	public static final int End_ByteValue_Upload = 0xFF;

	/**
	 * Command ids run from 144 (0x90) to 163 (0xA3), but 151 and 161 are not assigned, so a new id
	 * in this range must avoid the ones already listed.
	 */
	public static final int First_PairingCode = 144;
	public static final int First_PairingCode_Result = 145;
	public static final int Caller_Number = 146;
	public static final int CallerPhone_Status = 147;
	public static final int Request_Data_Code = 148;
	public static final int SendSMS = 149;
	public static final int RequestSensorList = 150;
	public static final int SendLatLngToDevice = 152;
	public static final int SendReceiveRecordReturnResult = 153;
	public static final int SendNickName = 154;
	public static final int SendResponeCode = 155;
	public static final int RequestCodeUploadBinInformation = 156;
	public static final int SendUploadBinInformation = 157;
	public static final int SendUploadBinValue = 158;
	public static final int SendUploadBinValueEnd = 159;
	public static final int SendDataToCode = 160;
	public static final int SetDataToDevice = 162;
	public static final int SendGpsInfoToDevice = 163;

	/******************* 字段长度 ******************************************************************/
	public static final int Length_RequestRespone = 2; // 1 head + 1 type

	public static final int Length_Content_ByteLength = 2;
	public static final int Length_First_PairingCode = 4;
	public static final int Length_PairingCode_Result = 1;
	public static final int Length_CallerPhone_Status = 1;
	public static final int Length_Request_Data_Code = 1;
	public static final int Length_RequestSensorList = 1;
	public static final int Length_RequestBattery = 1;
	public static final int Length_RequestCodeInfo = 1;
	public static final int Length_ReceiveRecord_Result = 1;
	public static final int Length_Send_LatLng = 10;
	public static final int Length_SendIndex = 4;
	public static final int Length_UploadByteCount = 4;
	public static final int Length_SendUploadBinEnd = 2;

	public static final int SendData_HeadType = 1;

	public static final int Request_SensorList = 1;

	public static final int Result_PairingCode_Success = 1;
	public static final int Result_PairingCode_Fail = 2;

	/**
	 * Success and received are both 1, and fail and not-received are both 2.
	 */
	public static final int Result_ReceiveRecord_Success = 1;
	public static final int Result_ReceiveRecord_Fail = 2;

	public static final int Record_Received = 1;
	public static final int Record_NoReceive = 2;

	/** 来电状态 */
	public static final int Status_CallerPhonne_Ringing = 100;
	public static final int Status_CallerPhonne_Idle = 101;
	public static final int Status_CallerPhonne_Talking = 102;

	/** 消息类型 */
	public static final int NickName_Call = 1;
	public static final int NickName_SMS = 2;
	public static final int NickName_WeChat = 3;
	public static final int NickName_QQ = 4;
	public static final int NickName_FaceBook = 5;

	/**
	 * These are the NickName values 1 to 5 written as two-digit zero-padded text, so
	 * NickName_WeChat 3 matches "03".
	 */
	public static final String Type_MSG_Call = "01";
	public static final String Type_MSG_SMS = "02";
	public static final String Type_MSG_WeChat = "03";
	public static final String Type_MSG_QQ = "04";
	public static final String Type_MSG_FaceBook = "05";

	/**
	 * 24, 25 and SendCmdPackageToMCU 26 form a separate group, outside both the 144 to 163 block
	 * and the 0xB0 range.
	 */
	public static final int SendCmdDataStatusToMCU = 24;

	public static final int SendCmdDataSizeToMCU = 25;

	public static final int Length_Update2Address = 4;

	// ------------- 后台升级 ------------------//
	public static final int SendRequestUpdateCmd = 0xB0; // 请求后台升级最新固件
	public static final int SendUpdateDataCmd = 0xB2; // 发送要升级的Update2HeadFrame包
	public static final int Length_Update2BinRequest = 1;
	public static final int Length_Update2ByteLength = 2;
	/** 升级请求 */
	public static final int Update2BinRequest = 0x01;
	/** 升级重启 */
	public static final int Update2BinReboot = 0x02;
	/** 升级完成 */
	public static final int Update2BinComplete = 0x03;

	public static final int SendCmdPackageToMCU = 26;

}
