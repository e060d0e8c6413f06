/*
 * Checks the data calendar fragment end to end. A ride saved for a chosen day is pushed into the
 * host's MainViewModel. After paging one day back and one forward, the selected calendar day must
 * carry the ride mark and the record adapter must list the saved ride.
 */
package com.valdetra.smartmeter.data.ui.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.Rides
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DataCalendarFragmentTest {

    @Test
    fun marksTheRideDayAndListsTheRide() {
        val app = RuntimeEnvironment.getApplication()
        // The day a month back and forth from today lands on (today, or the last day both months have).
        val day = Calendar.getInstance().apply { add(Calendar.MONTH, -1); add(Calendar.MONTH, 1) }
        // The ride is dated at 10:00 on that day. Locale.ROOT keeps the digits ASCII whatever the
        // default locale is.
        val ride = Rides.save(app, SimpleDateFormat("yyyy-MM-dd 10:00", Locale.ROOT).format(day.time))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DataCalendarFragment.newInstance("", "")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The view model is fetched with the host activity as owner. The test relies on the
        // fragment observing that same activity-scoped instance, and setting this list is what
        // fills its calendar.
        ViewModelProvider(host)[MainViewModel::class.java].cycleRecordList.value =
            LoadRecordDataUtil.getInstance(app).parserDirectory(app)

        // Back then forward lands on the day computed above and makes the fragment re-select it.
        fragment.requireView().findViewById<View>(R.id.img_data_day_pre).performClick()
        fragment.requireView().findViewById<View>(R.id.img_data_day_next).performClick()
        assertEquals(day.get(Calendar.DAY_OF_MONTH), fragment.curCalendar!!.day)
        // The scheme text is the mark given to a day that has a ride.
        assertEquals("记", fragment.curCalendar!!.scheme)
        assertTrue(fragment.mRecordAdater.getCycleRecordList()!!.any { it.filePath == ride.filePath })
    }
}
