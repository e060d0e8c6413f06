/*
 * Defines the string codes used to recognise protocol commands, packet heads and sensor data keys.
 * Two formats exist side by side: command and head codes are bare hex digits such as "8201", while
 * status and sensor keys carry a "0x" prefix. Any comparison must use the same format as the
 * constant.
 */
package com.valdetra.smartmeter.config;

/**
 * 协议类型
 */
public class ProtocolType {

    public static final String WRITE_COM_SIFI_HEADCOM = "0500";
    public static final String WRITE_COM_SIFIUPLOAD_HEADCOM = "0600";
    public final static String Key_AckStatusValue = "0x02";
    public final static String WRITE_COM_SIFI_HEADCOM_Test = "3200";
    public final static String Key_StatusValue = "0x03";
    public final static String Search_ResultList = "0x50";
    public final static String COM_CYCLE_STARTRUN = "800102";
    public final static String COM_CYCLE_SEARCH = "80010D";
    //speed 0 ....
    public final static String SpeedSensor_Value = "0x10"; // 速度值。
    public final static String SpeedSensor_ProductId = "0x12";
    public final static String SpeedSensor_Battery = "0x11"; // 速度电池
    public final static String SpeedSensor_ManufacturerId = "0x13";
    //Cadence 1 .....
    public final static String CadenceSensor_Value = "0x20"; // 踏频值
    public final static String CadenceSensor_ProductId = "0x22";
    public final static String CadenceSensor_Battery = "0x21";
    public final static String CadenceSensor_ManufacturerId = "0x23";
    //Heart 2.....
    public final static String HeartSensor_Value = "0x30"; // 心率值。
    public final static String HeartSensor_Battery = "0x31";
    public final static String HeartSensor_ProductId = "0x32";
    public final static String HeartSensor_ManufacturerId = "0x33";
    // Other...
    public final static String Other_Temperature = "0x40"; // 温度。
    public final static String Other_Luminousinte = "0x41"; // 光敏。
    public static final String COM_CYCLE_DATA_HEAD_Cadence = "8301";
    public static final String COM_CYCLE_DATA_HEAD_Hrm = "8401";
    public static final String COM_CYCLE_DATA_HEAD_Speed = "8201";


}
