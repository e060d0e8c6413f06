/*
 * Holds the summary of one recorded ride for a list and passes it between Android components as a
 * Parcelable. The parcel constructor and writeToParcel mirror each other field for field. Derived
 * getters turn integer codes into flags and pull date parts out of dateTime. They first try
 * DateTimeUtil's time-zone-aware parsers and, for year and month only, fall back to splitting a
 * dash-separated string.
 */
package com.valdetra.smartmeter.protocol.bean

import android.os.Parcel
import android.os.Parcelable
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.StringUtils

class CycleRecordListBean() : Parcelable {
    var id: Int = 0
    var indexOfH: Int = 0
    var dateTime: String? = null
    var totalDrivingTime: Int = 0
    var totalDrivingMileage: Float? = null
    var totalCalorie: Int? = null
    var averageSpeed: Float = 0f
    var fastestSpeed: Float = 0f
    var totalClimb: Int? = null
    var totalDecline: Int? = null
    var totalClimbingDistance: Int? = null
    var temperature: Int? = null
    var totalProgress:Int = 0
    var filePath:String? = null
    /**
     * Only the value 1 makes isAutoLoadType true.
     */
    var loadType:Int = 2//默认手动
    var curProgress:Int = -1//当前加载的进度
    var cyclingType:Int = 0
    var hadUpload:Int = 0
    var dataBaseType:Int = 0
    var gpxFilePath:String? = null
    var isSavedFile:Boolean = false
    var serialNo:Int = -1
    var isChecked:Boolean = false
    var outDoor:Boolean = true

    /**
     * readBoolean here, like writeBoolean below, exists on Parcel only from API level 29.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        indexOfH = parcel.readInt()
        dateTime = parcel.readString()
        totalDrivingTime = parcel.readInt()
        totalDrivingMileage = parcel.readValue(Float::class.java.classLoader) as? Float
        totalCalorie = parcel.readValue(Int::class.java.classLoader) as? Int
        averageSpeed = parcel.readFloat()
        fastestSpeed = parcel.readFloat()
        totalClimb = parcel.readValue(Int::class.java.classLoader) as? Int
        totalDecline = parcel.readValue(Int::class.java.classLoader) as? Int
        totalClimbingDistance = parcel.readValue(Int::class.java.classLoader) as? Int
        temperature = parcel.readValue(Int::class.java.classLoader) as? Int
        totalProgress = parcel.readInt()
        filePath = parcel.readString()
        loadType = parcel.readInt()
        curProgress = parcel.readInt()
        cyclingType = parcel.readInt()
        hadUpload = parcel.readInt()
        dataBaseType = parcel.readInt()
        isSavedFile = parcel.readBoolean()
        serialNo = parcel.readInt()
    }

    /**
     * Each flag compares a raw code (dataBaseType 1, hadUpload 1, cyclingType 3), and any other
     * value reads as false.
     */
    val isDataBaseType:Boolean get(){
        return dataBaseType == 1
    }

    val isHadUploadStrava:Boolean get(){
        return hadUpload == 1
    }

    val isIndoorCycling:Boolean get(){
        return cyclingType == 3
    }

    /**
     * 自动加载数据
     */
    val isAutoLoadType:Boolean get(){
        return loadType == 1
    }

    /**
     * Uses the helper's year when it is non-empty. Otherwise it takes the text before the first
     * dash, so "YYYY-MM-DD" gives "YYYY". It returns null if dateTime is empty or has no dash.
     */
    val dateYear:String? get(){
        if(StringUtils.isEmpty(dateTime)){
            return null
        }
        //优先从新格式中取
        val timeYear = DateTimeUtil.getDateTimeYearWidthTimeZone(dateTime)
        if(!StringUtils.isEmpty(timeYear)){
            return timeYear
        }

        if(dateTime!!.contains("-")){
            val index = dateTime!!.indexOf("-")
            return dateTime!!.substring(0,index)
        }

        return null
    }

    /**
     * This uses the same fallback as dateYear but returns the second dash-separated piece, so
     * "YYYY-MM-DD" splits into three parts and yields "MM".
     */
    val dateMonth:String? get(){
        if(StringUtils.isEmpty(dateTime)){
            return null
        }
        //优先从新格式中取
        val timeMonth = DateTimeUtil.getDateTimeMonthWidthTimeZone(dateTime)
        if(!StringUtils.isEmpty(timeMonth)){
            return timeMonth
        }
        if(dateTime!!.contains("-")){
            val strAll: List<String> = dateTime!!.split("-")
            if(strAll.size > 1){
                return strAll[1]
            }
        }
        return null
    }

    /**
     * Unlike year and month there is no dash fallback, so an empty helper result means null.
     */
    val dayOfMonth:String? get(){
        if(StringUtils.isEmpty(dateTime)){
            return null
        }
        //从新格式中取
        val timeDay = DateTimeUtil.getDateTimeDayWidthTimeZone(dateTime)
        if(!StringUtils.isEmpty(timeDay)){
            return timeDay
        }
        return null
    }

    /**
     * Like dayOfMonth, this returns only the helper's result, or null.
     */
    val dayOfTime:String? get(){
        if(StringUtils.isEmpty(dateTime)){
            return null
        }
        //从新格式中取
        val timeOnly = DateTimeUtil.getDateTimeOnlyTimeWidthTimeZone(dateTime)
        if(!StringUtils.isEmpty(timeOnly)){
            return timeOnly
        }
        return null
    }

    /**
     * This write order is what the parcel constructor relies on. Nullable totals use writeValue so
     * null survives the round trip, while averageSpeed and fastestSpeed are plain floats and
     * always come back as numbers.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(indexOfH)
        parcel.writeString(dateTime)
        parcel.writeInt(totalDrivingTime)
        parcel.writeValue(totalDrivingMileage)
        parcel.writeValue(totalCalorie)
        parcel.writeFloat(averageSpeed)
        parcel.writeFloat(fastestSpeed)
        parcel.writeValue(totalClimb)
        parcel.writeValue(totalDecline)
        parcel.writeValue(totalClimbingDistance)
        parcel.writeValue(temperature)
        parcel.writeInt(totalProgress)
        parcel.writeString(filePath)
        parcel.writeInt(loadType)
        parcel.writeInt(curProgress)
        parcel.writeInt(cyclingType)
        parcel.writeInt(hadUpload)
        parcel.writeInt(dataBaseType)
        parcel.writeBoolean(isSavedFile)
        parcel.writeInt(serialNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This is the framework's entry point for unparcelling, and the name CREATOR is required.
     */
    companion object CREATOR : Parcelable.Creator<CycleRecordListBean> {
        override fun createFromParcel(parcel: Parcel): CycleRecordListBean {
            return CycleRecordListBean(parcel)
        }

        override fun newArray(size: Int): Array<CycleRecordListBean?> {
            return arrayOfNulls(size)
        }
    }

}
