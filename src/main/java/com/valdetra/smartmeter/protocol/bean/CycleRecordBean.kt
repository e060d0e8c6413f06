/*
 * Holds one sampled point of a ride and carries it between Android components as a Parcelable. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them. The CREATOR
 * companion rebuilds an instance from that stream, so any field added on one side must be added at
 * the same position on the other.
 */
package com.valdetra.smartmeter.protocol.bean

import android.os.Parcel
import android.os.Parcelable

class CycleRecordBean() : Parcelable {
    var index: Int = 0
    var id: Int = 0
    var indexOfH: Int = 0
    var serialNo: Int = 0
    var latitude:Double = 1000.0
    var longitude:Double = 1000.0
    var speed: Float? = null
    var cadence: Int? = null
    var hrmValue: Int? = null
    var temperature: Int? = null
    var altitude: Int? = null
    var cumulativeClimb: Int? = null
    var cumulativeDecline: Int? = null
    var resistanceLevel: Int? = null
    var climbingDistance: Int? = null
    var calorie: Int? = null
    var slope: Int? = null
    var power: Int? = null
    var drivingMileage: Float? = null
    var drivingTime: Int = 0

    /**
     * Parcel stores no field names, so a skipped or reordered read shifts every later value onto
     * the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        indexOfH = parcel.readInt()
        serialNo = parcel.readInt()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        // readValue returns what sits behind the type tag that writeValue stored, so a null speed
        // comes back as null. If the tag holds another type, the safe cast gives null instead of
        // throwing.
        speed = parcel.readValue(Float::class.java.classLoader) as? Float
        cadence = parcel.readValue(Int::class.java.classLoader) as? Int
        hrmValue = parcel.readValue(Int::class.java.classLoader) as? Int
        temperature = parcel.readValue(Int::class.java.classLoader) as? Int
        altitude = parcel.readValue(Int::class.java.classLoader) as? Int
        cumulativeClimb = parcel.readValue(Int::class.java.classLoader) as? Int
        cumulativeDecline = parcel.readValue(Int::class.java.classLoader) as? Int
        resistanceLevel = parcel.readValue(Int::class.java.classLoader) as? Int
        climbingDistance = parcel.readValue(Int::class.java.classLoader) as? Int
        calorie = parcel.readValue(Int::class.java.classLoader) as? Int
        slope = parcel.readValue(Int::class.java.classLoader) as? Int
        power = parcel.readValue(Int::class.java.classLoader) as? Int
        drivingMileage = parcel.readValue(Float::class.java.classLoader) as? Float
        drivingTime = parcel.readInt()
    }

    /**
     * Non-null fields use fixed-width writes. Nullable ones go through writeValue, whose type tag
     * lets null be told apart from zero.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(indexOfH)
        parcel.writeInt(serialNo)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeValue(speed)
        parcel.writeValue(cadence)
        parcel.writeValue(hrmValue)
        parcel.writeValue(temperature)
        parcel.writeValue(altitude)
        parcel.writeValue(cumulativeClimb)
        parcel.writeValue(cumulativeDecline)
        parcel.writeValue(resistanceLevel)
        parcel.writeValue(climbingDistance)
        parcel.writeValue(calorie)
        parcel.writeValue(slope)
        parcel.writeValue(power)
        parcel.writeValue(drivingMileage)
        parcel.writeInt(drivingTime)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling, so the companion must
     * keep that name.
     */
    companion object CREATOR : Parcelable.Creator<CycleRecordBean> {
        override fun createFromParcel(parcel: Parcel): CycleRecordBean {
            return CycleRecordBean(parcel)
        }

        override fun newArray(size: Int): Array<CycleRecordBean?> {
            return arrayOfNulls(size)
        }
    }
}
