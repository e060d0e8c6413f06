/*
 * Holds one Bluetooth device's name, code, MAC and logo manufacture type, and makes it Parcelable.
 * HomeFragment builds lists of these for its device pager and hands one to
 * TableCodeSettingActivity when a device's settings are opened.
 */
package com.valdetra.smartmeter.home.bean

import android.os.Parcel
import android.os.Parcelable

class DeviceSavedBean() : Parcelable {
    var deviceName: String? = null//配对上后设备对外广播的名字
    var deviceCode: String? = null//写后的ID号，序列号
    var deviceMac: String? = null//Mac地址
    var logoManufactureType: String? = "BCM401"

    /**
     * Reads the four strings in the same order writeToParcel writes them. A null written for
     * logoManufactureType replaces the "BCM401" default with null.
     */
    constructor(parcel: Parcel) : this() {
        deviceName = parcel.readString()
        deviceCode = parcel.readString()
        deviceMac = parcel.readString()
        logoManufactureType = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceName)
        dest.writeString(deviceCode)
        dest.writeString(deviceMac)
        dest.writeString(logoManufactureType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceSavedBean> {
        override fun createFromParcel(parcel: Parcel): DeviceSavedBean {
            return DeviceSavedBean(parcel)
        }

        override fun newArray(size: Int): Array<DeviceSavedBean?> {
            return arrayOfNulls(size)
        }
    }
}
