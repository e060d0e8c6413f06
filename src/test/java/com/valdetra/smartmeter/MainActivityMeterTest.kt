/*
 * Robolectric tests that start MainActivity after a Meter has been remembered through MeterLink.
 * They then check both the commands the meter recorded and what the screens show. Each test begins
 * with MeterLink.setUp and builds its own Meter.
 */
package com.valdetra.smartmeter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.BleManager
import com.valdetra.smartmeter.data.ui.fragment.DataCalendarFragment
import com.valdetra.smartmeter.service.ReceiverBleDataService
import com.valdetra.smartmeter.utils.FormatUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.meter.Lap
import standin.meter.Meter
import standin.meter.Ride
import standin.meter.Sample
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MainActivityMeterTest {

    @Test
    fun launchScanReconnectsTheRememberedMeter() {
        val app = MeterLink.setUp()
        // The meter is remembered before the activity is built, because the test is about what
        // launch does with it.
        val meter = MeterLink.remember(app, Meter())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for both command codes, then the asserts read the first command of each.
        MeterLink.runUntil { meter.commands(0x91).isNotEmpty() && meter.commands(0x9B).isNotEmpty() }

        // DemoCache.maBiaoDevice must be connected in BleManager and carry this meter's MAC.
        assertTrue(BleManager.getInstance().isConnected(DemoCache.maBiaoDevice))
        assertEquals(meter.mac, DemoCache.maBiaoDevice!!.mac)
        // u8(0) reads the first byte of the first 0x91 command's payload.
        assertEquals(1, meter.commands(0x91).first().u8(0))
        // the meter's 52 came through the notifications the service turned on, and was answered
        assertTrue(MeterLink.service(ReceiverBleDataService::class.java)!!.mNotifyStarted)
        assertEquals("000f", Meter.hex(meter.commands(0x9B).first().payload))
    }

    @Test
    fun twoSyncedRidesShowOnTheHomeScreenAndTheCalendar() {
        val app = MeterLink.setUp()
        val today = LocalDate.now()
        val meter = Meter()
        // Two rides today, of 12.3 and 20.5 km, so home should show 2 rides and 32.80 km.
        for ((start, km) in listOf(today.atTime(8, 0) to 12.3f, today.atTime(17, 30) to 20.5f)) {
            // Five samples per ride, 10 s apart, from 0.1 to 0.5 km, all at one position.
            val samples = (1..5).map { Sample(it * 10, speed = 22f, cadence = 80, distanceKm = it * 0.1f, lat = 31.2, lng = 121.4) }
            // One lap per ride, starting ten minutes after the ride, with the ride's own distance.
            meter.rides += Ride(start, km, 1800, 250, 24.6f, 38f, samples = samples,
                laps = listOf(Lap(start.plusMinutes(10), km, 1800, 24.6f, 38f, 250)))
        }
        // Rides are added before remember, so they exist when the app connects and syncs.
        MeterLink.remember(app, meter)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rideCount = main.findViewById<TextView>(R.id.tv_home_cycle_ride_count)
        // Waits for the meter side and the screen, because the count view updates after the sync
        // itself.
        MeterLink.runUntil { meter.synced.size == 2 && rideCount.text.toString() == "2" }

        // One 0x99 command per ride, each with first byte 1.
        assertEquals(listOf(1, 1), meter.commands(0x99).map { it.u8(0) })
        assertEquals("2", rideCount.text.toString())
        // 12.3 + 20.5 = 32.8, shown with two decimals.
        assertEquals("32.80", main.findViewById<TextView>(R.id.tv_home_cycle_mileage_km).text.toString())
        assertEquals(2, main.findViewById<RecyclerView>(R.id.recyclerview_riding_record).adapter!!.itemCount)

        // The data tab creates the calendar fragment after this click, so the lambda below looks
        // it up again on every call.
        main.findViewById<View>(R.id.radiob_main_item_data).performClick()
        val calendar = { main.supportFragmentManager.fragments.filterIsInstance<DataCalendarFragment>().singleOrNull() }
        MeterLink.runUntil(5) { calendar()?.mRecordAdater?.itemCount == 2 }
        // The calendar opens on today, the day both rides fall on.
        assertEquals(today.dayOfMonth, calendar()!!.curCalendar!!.day)
        // Sorted so the check does not depend on the adapter's order. Each distance is formatted
        // with FormatUtil, giving two decimals.
        assertEquals(listOf("12.30", "20.50"), calendar()!!.mRecordAdater.getCycleRecordList()!!.map { FormatUtil.format(it.totalDrivingMileage!!) }.sorted())
    }
}
