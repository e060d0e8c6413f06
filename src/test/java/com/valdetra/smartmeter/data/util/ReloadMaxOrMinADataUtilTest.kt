/*
 * Tests the summary builder, which turns a list of ride samples into max, min, a third, unchecked
 * value and average records, and returns null for an empty list.
 */
package com.valdetra.smartmeter.data.util

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReloadMaxOrMinADataUtilTest {

    private fun record(speed: Float, cadence: Int, hrm: Int, seconds: Int) = CycleRecordBean().apply {
        this.speed = speed
        this.cadence = cadence
        this.hrmValue = hrm
        this.drivingTime = seconds
    }

    @Test
    fun summarisesMaxMinAndAverageLeavingIdleCadenceOut() {
        // Cadences are 80, 0 and 90. The 0 counts as idle, so the min cadence is 80 and the
        // average is (80 + 90) / 2 = 85. Speeds average (10 + 30 + 20) / 3 = 20, and heart rates
        // average (120 + 140 + 130) / 3 = 130.
        val records = arrayListOf(record(10f, 80, 120, 15), record(30f, 0, 140, 30), record(20f, 90, 130, 45))
        // Destructuring takes the first four components of the result in order.
        val (max, min, _, avg) = ReloadMaxOrMinADataUtil().rebuildMaxOrMinData(records)!!
        assertEquals(30f, max.speed!!, 0.001f)
        assertEquals(10f, min.speed!!, 0.001f)
        assertEquals(20f, avg.speed!!, 0.001f)
        assertEquals(80, min.cadence)
        assertEquals(15, min.drivingTime)
        assertEquals(85, avg.cadence)
        assertEquals(130, avg.hrmValue)
        assertNull(ReloadMaxOrMinADataUtil().rebuildMaxOrMinData(arrayListOf()))
    }
}
