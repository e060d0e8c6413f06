/*
 * Carries one guide-book entry and lets Android pass it between components by writing its fields
 * into a Parcel and rebuilding them in the same order.
 */
package com.valdetra.smartmeter.data.bean

import android.os.Parcel
import android.os.Parcelable

class GuideBookListBean() : Parcelable {
    var id = 0
    var filePath: String? = null
    var picPath: String? = null
    var title: String? = null
    var content: String? = null
    var mileage = 0f
    var climb = 0
    var solpe = 0
    var dateTime: String? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        filePath = parcel.readString()
        picPath = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        mileage = parcel.readFloat()
        climb = parcel.readInt()
        solpe = parcel.readInt()
        dateTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(filePath)
        parcel.writeString(picPath)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeFloat(mileage)
        parcel.writeInt(climb)
        parcel.writeInt(solpe)
        parcel.writeString(dateTime)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR for the Parcelable runtime to find it; newArray returns a null-filled
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<GuideBookListBean> {
        override fun createFromParcel(parcel: Parcel): GuideBookListBean {
            return GuideBookListBean(parcel)
        }

        override fun newArray(size: Int): Array<GuideBookListBean?> {
            return arrayOfNulls(size)
        }
    }

}
