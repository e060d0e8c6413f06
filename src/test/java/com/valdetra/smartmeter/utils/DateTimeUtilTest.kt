/*
 * Checks how a ride's date-time text is split into year, month, day and time, and that
 * DateTimeUtil returns null for text it cannot parse.
 */
package com.valdetra.smartmeter.utils

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilTest {

    @Test
    fun rideDateGivesTheUnpaddedPartsTheCalendarMatches() {
        val ride = CycleRecordListBean().apply { dateTime = "2024-03-05 09:07" }
        // The calendar compares Int.toString of its year, one-based month and day.
        assertEquals(2024.toString(), ride.dateYear)
        // 3, not 03: month and day come unpadded, while the time keeps its leading zeros.
        assertEquals(3.toString(), ride.dateMonth)
        assertEquals(5.toString(), ride.dayOfMonth)
        assertEquals("09:07", ride.dayOfTime)
        assertNull(DateTimeUtil.getDateTimeDayWidthTimeZone("not a date"))
    }
}
