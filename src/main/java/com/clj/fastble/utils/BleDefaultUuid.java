package com.clj.fastble.utils;

/**
 * Short values are 16-bit forms to be expanded into full 128-bit UUIDs by the caller; the long
 * values are already complete UUIDs.
 */
public class BleDefaultUuid {

    /**
     * Generic Access service holding the device name characteristic.
     */
    public static final String Service_Name = "1800";

    //Device name
    public static final String chara_Name = "2A00";

    public static final String Service_Device_Info_Code = "180A";

    //Facturer Name
    public static final String chara_facturer_Name = "2A29";


    public static final String Service_Battery = "180F";

    //Battery level
    public static final String Chara_Battery = "2A19";

    //Software hardware version
    public static final String chara_Version = "2A26";

    //Ordinal number
    public static final String chara_Sort_No = "2A25";

    /**
     * Write (…0002) and Read (…0003) below differ from this service UUID only in the first group,
     * so keep the three in step.
     */
    public static final String Cycle_Service_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";

    //Cycle Service agreement 6473
    public  static final String Cycle_Service_ProtocolValue = "6473";


    //Cycle Service Write 6e400002-b5a3-f393-e0a9-e50e24dcca9e
    public static final String Cycle_Characteristic_Write_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";


    //Cycle Service Read 6e400003-b5a3-f393-e0a9-e50e24dcca9e
    public static final String Cycle_Characteristic_Read_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    //Cycle Service Charecter Protocol 0200
    public static final String Cycle_Characteristic_ProtocolValue = "0200";
}
