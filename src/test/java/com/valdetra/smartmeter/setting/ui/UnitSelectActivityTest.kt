/*
 * Switches to imperial units, saves one ride through SqlSaveRecordsUtil, and checks that the
 * all-activities list shows its distance in miles. The Choreographer is paused and the main looper
 * is advanced by hand until the list has a row.
 */
package com.valdetra.smartmeter.setting.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnitSelectActivityTest {

    @Test
    fun imperialUnitsShowARideInMiles() {
        // 32.187 km is about 20.0001 miles at 1.609344 km per mile, which shows as 20.00.
        val ride = CycleRecordListBean().apply { dateTime = "2024-05-01 08:30"; totalDrivingMileage = 32.187f; totalDrivingTime = 3600 }
        SqlSaveRecordsUtil.getInstance().saveRecordListData(RuntimeEnvironment.getApplication(), arrayListOf(ride))

        val units = Robolectric.buildActivity(UnitSelectActivity::class.java).setup().get()
        units.findViewById<View>(R.id.radiob_setting_unit_imperial).performClick()
        units.finish()

        // The list's loading spinner turns forever: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true)
        val rides = Robolectric.buildActivity(AllActivitiesActivity::class.java).setup().get()
        val list = rides.findViewById<RecyclerView>(R.id.recyclerview_all_activities)
        // At most 100 rounds of 20 ms real sleep plus 20 ms of looper time; rounds after the
        // adapter has a row do nothing. The real sleep gives work off the main looper time to post
        // its result.
        repeat(100) { if (list.adapter!!.itemCount == 0) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("20.00", row.findViewById<TextView>(R.id.tv_item_riding_record_mileage).text.toString())
        assertEquals(rides.getString(R.string.unit_mi), row.findViewById<TextView>(R.id.tv_item_riding_record_mileage_unit).text.toString())
    }
}
