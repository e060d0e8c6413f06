/*
 * Holds one device's type, title, name, type code and connection status, and lets it travel
 * between Android components as a Parcelable. Each secondary constructor fills its own set of
 * fields on top of the no-arg defaults. The Parcel constructor rebuilds a bean from the values
 * that writeToParcel wrote.
 */
package com.valdetra.smartmeter.equipment.bean

import android.os.Parcel
import android.os.Parcelable

class OtherEquipmentBean() : Parcelable {
    var deviceType = -1  // 设备类型
    var deviceTitle: String? = null  //设备标题
    var deviceName: String? = null  //设备名称
    var deviceTypeCode: String? = null  //设备类型编码
    /**
     * Stays -1 until a constructor or caller sets it. Only the value 1 counts as connected.
     */
    var status = -1   // 状态，1 为已连接

    constructor(
        deviceType: Int,
        deviceTypeCode: String?,
        deviceTitle: String?,
        deviceName: String?
    ) : this() {
        this.deviceType = deviceType
        this.deviceTypeCode = deviceTypeCode
        this.deviceTitle = deviceTitle
        this.deviceName = deviceName
    }

    constructor(deviceType: Int, deviceTitle: String?, deviceName: String?, status: Int) : this() {
        this.deviceType = deviceType
        this.deviceTitle = deviceTitle
        this.deviceName = deviceName
        this.status = status
    }

    fun isConnected(): Boolean {
        return status == 1
    }

    /**
     * Reads fields in the same order that writeToParcel writes them: int, string, string, int.
     * Changing one side without the other would mix up the fields.
     */
    constructor(parcel: Parcel) : this() {
        deviceType = parcel.readInt()
        deviceTitle = parcel.readString()
        deviceName = parcel.readString()
        status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(deviceType)
        parcel.writeString(deviceTitle)
        parcel.writeString(deviceName)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds it as the class's static CREATOR
     * field.
     */
    companion object CREATOR : Parcelable.Creator<OtherEquipmentBean> {
        override fun createFromParcel(parcel: Parcel): OtherEquipmentBean {
            return OtherEquipmentBean(parcel)
        }

        override fun newArray(size: Int): Array<OtherEquipmentBean?> {
            return arrayOfNulls(size)
        }
    }
}
