/*
 * Describes one file on offer, with platform, unit type, name, size, classification, download
 * link, version, MD5, update text and version code, all as nullable strings. It is Parcelable so
 * it can be written to and rebuilt from a Parcel.
 */
package com.valdetra.smartmeter.ota.bean

import android.os.Parcel
import android.os.Parcelable

class UploadBinResultBean() : Parcelable {

    var platForm: String? = null
    var unitType: String? = null
    var fileName:String? = null
    var fileSize:String? = null
    var fileClassify:String? = null//文件分类
    var fileDownLink:String? = null
    var fileVersion:String? = null
    var fileMd5 :String? = null
    var updateContent:String? = null
    var versionCode:String? = null

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field means changing both methods together, otherwise every later value lands
     * in the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        platForm = parcel.readString()
        unitType = parcel.readString()
        fileName = parcel.readString()
        fileSize = parcel.readString()
        fileClassify = parcel.readString()
        fileDownLink = parcel.readString()
        fileVersion = parcel.readString()
        fileMd5 = parcel.readString()
        updateContent = parcel.readString()
        versionCode = parcel.readString()
    }

    /**
     * Null fields are written as null strings and read back as null, so none of the fields needs a
     * default value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platForm)
        parcel.writeString(unitType)
        parcel.writeString(fileName)
        parcel.writeString(fileSize)
        parcel.writeString(fileClassify)
        parcel.writeString(fileDownLink)
        parcel.writeString(fileVersion)
        parcel.writeString(fileMd5)
        parcel.writeString(updateContent)
        parcel.writeString(versionCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion object is named CREATOR, Kotlin exposes it as the static CREATOR field
     * that Android looks up when rebuilding this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UploadBinResultBean> {
        override fun createFromParcel(parcel: Parcel): UploadBinResultBean {
            return UploadBinResultBean(parcel)
        }

        override fun newArray(size: Int): Array<UploadBinResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
