/*
 * Condenses a list of ride records into four summary records holding the maximum, minimum, total
 * and average of each measured field. rebuildMaxOrMinData walks the list once and feeds each field
 * through the null-aware getMaxValue, getMinValue and getTotal helpers, where null means no value
 * seen yet. Afterwards the running values are copied into the four beans and the averages are
 * divided out. Null list entries are skipped. Cadence, heart rate and power skip zero readings and
 * are averaged only over their positive readings, while every other field is averaged over the
 * full list size.
 */
package com.valdetra.smartmeter.data.util

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean

import java.util.ArrayList

class ReloadMaxOrMinADataUtil {

    /**
     * Returns null for a null or empty list; otherwise returns a new list of exactly four beans.
     * The input records are only read, never changed.
     */
    fun rebuildMaxOrMinData(mRecordList: ArrayList<CycleRecordBean>?): ArrayList<CycleRecordBean>? {
        if (mRecordList == null || mRecordList.isEmpty()) {
            return null
        }
        var maxSpeed: Float? = null
        var minSpeed: Float? = null
        var totalSpeed: Float? = null
        var maxCadence: Int? = null
        var minCadence: Int? = null
        var totalCadence: Int? = null
        var maxHrm: Int? = null
        var minHrm: Int? = null
        var totalHrm: Int? = null
        var maxTemperature: Int? = null
        var minTemperature: Int? = null
        var totalTemperature: Int? = null
        var maxAltitude: Int? = null
        var minAltitude: Int? = null
        var totalAltitude: Int? = null
        var maxPower: Int? = null
        var minPower: Int? = null
        var totalPower: Int? = null
        var maxCumulativeClimb: Int? = null
        var minCumulativeClimb: Int? = null
        var totalCumulativeClimb: Int? = null
        var maxCumulativeDecline: Int? = null
        var minCumulativeDecline: Int? = null
        var totalCumulativeDecline: Int? = null
        var maxCalorie: Int? = null
        var minCalorie: Int? = null
        var totalCalorie: Int? = null
        var maxDrivingMileage: Float? = null
        var minDrivingMileage: Float? = null
        var totalDrivingMileage: Float? = null
        // Max and total driving time start at 0 rather than null, so the !! after their helper
        // calls below can never fail.
        var maxDrivingTime: Int = 0
        var minDrivingTime: Int? = null
        var totalDrivingTime: Int = 0
        var maxSlope: Int? = null
        var minSlope: Int? = null
        var totalSlope: Int? = null
        val maxCycleRecordBean = CycleRecordBean()
        val minCycleRecordBean = CycleRecordBean()
        val totalCycleRecordBean = CycleRecordBean()
        val averageCycleRecordBean = CycleRecordBean()
        // size counts null entries too, so they lower every average divided by it; for example,
        // speeds 10.5 and 12.5 in a list of three with one null entry average 23.0 / 3, about
        // 7.67.
        val size = mRecordList.size
        // These count the records with a positive cadence, heart rate or power and serve as the
        // divisors for those three averages instead of size.
        var mCadenceRealSize:Int? = 0
        var mHrmRealSize:Int? = 0
        var mPowerRealSize:Int? = 0
        for (i in 0 until size) {
            val cycleRecordBean: CycleRecordBean? = mRecordList[i]
            if (cycleRecordBean == null) {
                continue
            }
            //最大速度
            maxSpeed = getMaxValue(maxSpeed, cycleRecordBean.speed)
            //最小速度
            minSpeed = getMinValue(minSpeed, cycleRecordBean.speed)
            //总速度
            totalSpeed = getTotal(totalSpeed, cycleRecordBean.speed)

            //最大踏频
            cycleRecordBean.cadence?.let {
                // Zero readings are left out of max, min and total, so a reading of 0 does not
                // pull the minimum to 0; max and min stay null if every reading is zero or null.
                if (it != 0){
                    maxCadence = getMaxValue(maxCadence, cycleRecordBean.cadence)
                    //最小踏频
                    minCadence = getMinValue(minCadence, cycleRecordBean.cadence)
                    //总踏频
                    totalCadence = getTotal(totalCadence, cycleRecordBean.cadence)
                }
            }

            //最大心率
            cycleRecordBean.hrmValue?.let {
                if (it != 0){
                    maxHrm = getMaxValue(maxHrm, cycleRecordBean.hrmValue)
                    //最小心率
                    minHrm = getMinValue(minHrm, cycleRecordBean.hrmValue)
                    //总心率
                    totalHrm = getTotal(totalHrm, cycleRecordBean.hrmValue)
                }
            }

            //最大温度
            maxTemperature = getMaxValue(maxTemperature, cycleRecordBean.temperature)
            //最小温度
            minTemperature = getMinValue(minTemperature, cycleRecordBean.temperature)
            //总温度
            totalTemperature = getTotal(totalTemperature, cycleRecordBean.temperature)

            //最大海拔
            maxAltitude = getMaxValue(maxAltitude, cycleRecordBean.altitude)
            //最小海拔
            minAltitude = getMinValue(minAltitude, cycleRecordBean.altitude)
            //总海拔
            totalAltitude = getTotal(totalAltitude, cycleRecordBean.altitude)

            //最大功率
            cycleRecordBean.power?.let {
                if (it != 0){
                    maxPower = getMaxValue(maxPower, cycleRecordBean.power)
                    //最小功率
                    minPower = getMinValue(minPower, cycleRecordBean.power)
                    //总功率
                    totalPower = getTotal(totalPower, cycleRecordBean.power)
                }
            }

            //最大累计爬升
            maxCumulativeClimb = getMaxValue(maxCumulativeClimb, cycleRecordBean.cumulativeClimb)
            //最小累计爬升
            minCumulativeClimb = getMinValue(minCumulativeClimb, cycleRecordBean.cumulativeClimb)
            //总累计爬升
            totalCumulativeClimb = getTotal(totalCumulativeClimb, cycleRecordBean.cumulativeClimb)

            //最大累计下降
            maxCumulativeDecline = getMaxValue(maxCumulativeDecline, cycleRecordBean.cumulativeDecline)
            //最小累计下降
            minCumulativeDecline = getMinValue(minCumulativeDecline, cycleRecordBean.cumulativeDecline)
            //总累计下降
            totalCumulativeDecline = getTotal(totalCumulativeDecline, cycleRecordBean.cumulativeDecline)

            //最大消耗
            maxCalorie = getMaxValue(maxCalorie, cycleRecordBean.calorie)
            //最小消耗
            minCalorie = getMinValue(minCalorie, cycleRecordBean.calorie)
            //总消耗
            totalCalorie = getTotal(totalCalorie, cycleRecordBean.calorie)

            //最大里程
            maxDrivingMileage = getMaxValue(maxDrivingMileage, cycleRecordBean.drivingMileage)
            //最小里程
            minDrivingMileage = getMinValue(minDrivingMileage, cycleRecordBean.drivingMileage)
            //总里程
            totalDrivingMileage = getTotal(totalDrivingMileage, cycleRecordBean.drivingMileage)

            //最大持续时间
            maxDrivingTime = getMaxValue(maxDrivingTime, cycleRecordBean.drivingTime)!!
            //最小持续时间
            minDrivingTime = getMinValue(minDrivingTime, cycleRecordBean.drivingTime)
            //总持续时间
            totalDrivingTime = getTotal(totalDrivingTime, cycleRecordBean.drivingTime)!!

            //最大坡度
            maxSlope = getMaxValue(maxSlope, cycleRecordBean.slope)
            //最小坡度
            minSlope = getMinValue(minSlope, cycleRecordBean.slope)
            //总坡度
            totalSlope = getTotal(totalSlope, cycleRecordBean.slope)
            // Only values above zero are counted, matching the divisor rule; for example, cadences
            // 80, 0 and 90 give a count of 2.
            cycleRecordBean.cadence?.let {
                if (it > 0){
                    mCadenceRealSize=mCadenceRealSize!!.plus(1)
                }
            }
            cycleRecordBean.hrmValue?.let {
                if (it > 0){
                    mHrmRealSize = mHrmRealSize!!.plus(1)
                }
            }
            cycleRecordBean.power?.let {
                if (it > 0){
                    mPowerRealSize = mPowerRealSize!!.plus(1)
                }
            }
        }

        maxCycleRecordBean.speed = maxSpeed
        maxCycleRecordBean.cadence = maxCadence
        maxCycleRecordBean.hrmValue = maxHrm
        maxCycleRecordBean.temperature = maxTemperature
        maxCycleRecordBean.altitude = maxAltitude
        maxCycleRecordBean.power = maxPower
        maxCycleRecordBean.cumulativeClimb = maxCumulativeClimb
        maxCycleRecordBean.cumulativeDecline = maxCumulativeDecline
        maxCycleRecordBean.calorie = maxCalorie
        maxCycleRecordBean.drivingMileage = maxDrivingMileage
        maxCycleRecordBean.drivingTime = maxDrivingTime
        maxCycleRecordBean.slope = maxSlope

        minCycleRecordBean.speed = minSpeed
        minCycleRecordBean.cadence = minCadence
        minCycleRecordBean.hrmValue = minHrm
        minCycleRecordBean.temperature = minTemperature
        minCycleRecordBean.altitude = minAltitude
        minCycleRecordBean.power = minPower
        minCycleRecordBean.cumulativeClimb = minCumulativeClimb
        minCycleRecordBean.cumulativeDecline = minCumulativeDecline
        minCycleRecordBean.calorie = minCalorie
        minCycleRecordBean.drivingMileage = minDrivingMileage
        // If no record had a driving time, the minimum falls back to 0, matching the max, which
        // starts at 0.
        minCycleRecordBean.drivingTime = minDrivingTime ?: 0
        minCycleRecordBean.slope = minSlope

        totalCycleRecordBean.speed = totalSpeed
        totalCycleRecordBean.cadence = totalCadence
        totalCycleRecordBean.hrmValue = totalHrm
        totalCycleRecordBean.temperature = totalTemperature
        totalCycleRecordBean.altitude = totalAltitude
        totalCycleRecordBean.power = totalPower
        totalCycleRecordBean.cumulativeClimb = totalCumulativeClimb
        totalCycleRecordBean.cumulativeDecline = totalCumulativeDecline
        totalCycleRecordBean.calorie = totalCalorie
        totalCycleRecordBean.drivingMileage = totalDrivingMileage
        totalCycleRecordBean.drivingTime = totalDrivingTime
        totalCycleRecordBean.slope = totalSlope
        // A count of 0 becomes 1 so the divisions below cannot divide by zero.
        mCadenceRealSize=if(mCadenceRealSize!! > 0) mCadenceRealSize else 1
        mHrmRealSize=if(mHrmRealSize!! > 0) mHrmRealSize else 1
        mPowerRealSize=if(mPowerRealSize!! > 0) mPowerRealSize else 1
        totalSpeed?.let {
            // A Float divided by an Int gives a Float average; the Int fields below use integer
            // division and drop the remainder.
            averageCycleRecordBean.speed = it / size
        }
        totalCadence?.let {
            // This divides by the positive-reading count: cadences 80, 0 and 90 give 170 / 2 = 85.
            averageCycleRecordBean.cadence = it / mCadenceRealSize!!
        }
        totalHrm?.let {
            averageCycleRecordBean.hrmValue = it / mHrmRealSize!!
        }
        totalTemperature?.let {
            // Integer division truncates toward zero, so temperatures totalling 7 over two records
            // average 3, and a total of -7 averages -3.
            averageCycleRecordBean.temperature = it / size
        }
        totalAltitude?.let {
            averageCycleRecordBean.altitude = it / size
        }
        totalPower?.let {
            averageCycleRecordBean.power = it / mPowerRealSize!!
        }
        totalCumulativeClimb?.let {
            averageCycleRecordBean.cumulativeClimb = it / size
        }
        totalCumulativeDecline?.let {
            averageCycleRecordBean.cumulativeDecline = it / size
        }
        totalCalorie?.let {
            averageCycleRecordBean.calorie = it / size
        }
        totalDrivingMileage?.let {
            averageCycleRecordBean.drivingMileage = it / size
        }
        // Driving time is always set, because its total starts at 0 and is never null; the result
        // is 0 when no record had a time.
        averageCycleRecordBean.drivingTime = totalDrivingTime / size
        totalSlope?.let {
            averageCycleRecordBean.slope = it / size
        }

        // Adding in this order fixes the result indices: 0 is max, 1 is min, 2 is total and 3 is
        // average.
        val cycleList = ArrayList<CycleRecordBean>()
        cycleList.add(maxCycleRecordBean)
        cycleList.add(minCycleRecordBean)
        cycleList.add(totalCycleRecordBean)
        cycleList.add(averageCycleRecordBean)
        return cycleList
    }

    /**
     * A null new value keeps the running max, and a null running max adopts the new value; on a
     * tie the new value is returned, which is equal anyway.
     */
    private fun getMaxValue(oldMax: Int?, newValue: Int?): Int? {
        if (newValue == null) {
            return oldMax
        }
        if (oldMax == null) {
            return newValue
        }
        return if (oldMax > newValue) {
            oldMax
        } else newValue
    }

    /**
     * This mirrors getMaxValue with the comparison reversed, so a null never replaces a real
     * minimum.
     */
    private fun getMinValue(oldMin: Int?, newValue: Int?): Int? {
        if (newValue == null) {
            return oldMin
        }
        if (oldMin == null) {
            return newValue
        }
        return if (oldMin < newValue) {
            oldMin
        } else newValue
    }

    /**
     * Nulls are skipped as in the max and min helpers; the Int sum wraps around on overflow
     * without any error.
     */
    private fun getTotal(totalValue: Int?,  newValue: Int?): Int? {
        if (newValue == null) {
            return totalValue
        }
        if (totalValue == null) {
            return newValue
        }
        return totalValue + newValue
    }

    /**
     * This is the Float form of the Int getMaxValue; if newValue is NaN, the comparison is false
     * and NaN becomes the new max.
     */
    private fun getMaxValue(oldMax: Float?, newValue: Float?): Float? {
        if (newValue == null) {
            return oldMax
        }
        if (oldMax == null) {
            return newValue
        }
        return if (oldMax > newValue) {
            oldMax
        } else newValue
    }

    /**
     * The same null rules apply; a NaN newValue also replaces the running min, since oldMin < NaN
     * is false.
     */
    private fun getMinValue(oldMin: Float?, newValue: Float?): Float? {
        if (newValue == null) {
            return oldMin
        }
        if (oldMin == null) {
            return newValue
        }
        return if (oldMin < newValue) {
            oldMin
        } else newValue
    }

    /**
     * Float sums lose precision rather than overflow, and a NaN input makes every later total NaN.
     */
    private fun getTotal(totalValue: Float?, newValue: Float?): Float? {
        if (newValue == null) {
            return totalValue
        }
        if (totalValue == null) {
            return newValue
        }
        return totalValue + newValue
    }
}
