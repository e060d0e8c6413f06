package com.valdetra.smartmeter.equipment.bean

class CodeSensorBean (
    var index: Int,             //  广播包处理索引
    var deviceId: Int,          //  设备ID
    var deviceType: Int,        //  设备类型
    var rssi: Int,              //  信号质量(负数)  数值越大信号越强
){
    var tranTypeStr : String? = null   // 发射类型
    var manunfacturerIdStr :String? = null  // 厂商ID


}
