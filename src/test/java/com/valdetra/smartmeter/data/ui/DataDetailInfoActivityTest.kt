/*
 * Tests the ride detail screen against a ride saved by Rides and a StandInServer. Every test opens
 * the screen through open, which starts it from a host as the ride list does and waits for the lap
 * list and the delayed post. Each test then does one thing with it: checks the totals and the
 * address, opens the chart, saves GPX through one popup, or deletes the ride through another.
 */
package com.valdetra.smartmeter.data.ui

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.Rides
import com.valdetra.smartmeter.data.gpx.GpxReader
import com.valdetra.smartmeter.data.util.GPXSavedUtil
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.PermissionSdkUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DataDetailInfoActivityTest {
    /**
     * These fields are set up again for each test method, so each test has a fresh application, a
     * newly saved ride and its own server.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val ride: CycleRecordListBean = Rides.save(app, "2024-05-01 10:00")
    private val server = StandInServer().also { System.setProperty(RetrofitClient.SERVER_PROPERTY, it.start()) }

    @After
    fun tearDown() {
        System.clearProperty(RetrofitClient.SERVER_PROPERTY)
        server.stop()
    }

    /** Opens the ride as the ride list does, waits for its record file, and lets its half-second delay pass. */
    private fun open(): DataDetailInfoActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataDetailInfoActivity.start(host, ride)
        val screen = Robolectric.buildActivity(DataDetailInfoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Polled in real time because the lap list fills only after the record file has been read.
        Rides.waitFor { screen.findViewById<RecyclerView>(R.id.recyclerview_data_detail_circle).adapter!!.itemCount > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return screen
    }

    /** Clicks the view, then the item of the popup window it opens. */
    private fun choose(screen: Activity, opener: Int, item: Int) {
        screen.findViewById<android.view.View>(opener).performClick()
        // The popup is the latest one the application shadow recorded, so the opener click must
        // show it first.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(item).performClick()
    }

    @Test
    fun showsTheRideTotalsLapsAndStartAddress() {
        // The ride's samples start near this point, and the address shown is the two names joined
        // without a space.
        server.addPlace(31.23, 121.47, "Shanghai", "Pudong", null, null, null)
        val screen = open()
        // One lap was saved, so there is one row; 2.5 shows with two decimals as 2.50, and 180 s
        // shows as minutes and seconds, 03:00.
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recyclerview_data_detail_circle).adapter!!.itemCount)
        assertEquals("2.50", screen.findViewById<TextView>(R.id.tv_data_detail_info_total_mileage).text.toString())
        assertEquals("03:00", screen.findViewById<TextView>(R.id.tv_data_detail_info_total_time).text.toString())
        val address = screen.findViewById<TextView>(R.id.tv_data_detail_info_detailtime_title)
        Rides.waitFor { address.text.toString() == "ShanghaiPudong" }
        assertEquals("ShanghaiPudong", address.text.toString())
    }

    @Test
    fun aChartTapPlotsTheSpeeds() {
        val screen = open()
        screen.findViewById<android.view.View>(R.id.chart_data_info_speed).performClick()
        // Tapping the speed chart starts a DataChartActivity, which is built here from the intent
        // that tap recorded.
        val chartScreen = Robolectric.buildActivity(DataChartActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val chart = chartScreen.findViewById<LineChart>(R.id.chart_data_info_line)
        Rides.waitFor { chart.data != null }
        // The samples carry speeds 20 + i for i = 1..3.
        assertEquals(listOf(21f, 22f, 23f), (chart.data.getDataSetByIndex(0) as LineDataSet).values.map { it.y })
    }

    @Test
    fun savingAsGpxWritesTheRidePoints() {
        shadowOf(app).grantPermissions(*PermissionSdkUtil.getWritePermission())
        val screen = open()
        ShadowChoreographer.setPaused(true) // the loading spinner turns for ever: no frames while the looper idles
        choose(screen, R.id.img_title_data_share, R.id.tv_wind_share_data_savegpx)
        Rides.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.saved_gpx_success) }
        // The GPX file is found through the app's path for this ride's record file. Its points are
        // compared in order with the parsed samples, with altitude widened to Double.
        val points = GpxReader(GPXSavedUtil.getGPXFilePath(app, ride.filePath)).readData()!!.segments.single().points
        val samples = LoadRecordDataUtil.getInstance(app).parserDetailRecord(ride.filePath!!)!!
        assertEquals(samples.map { listOf(it.latitude, it.longitude, it.altitude!!.toDouble()) },
            points.map { listOf(it.latitude, it.longitude, it.elevation) })
    }

    @Test
    fun deletingTheRideRemovesItFromTheList() {
        val screen = open()
        // No waiting follows the click: the file and its listing entry must already be gone when
        // performClick returns.
        choose(screen, R.id.img_title_menu, R.id.tv_wind_upload_data_del)
        assertFalse(File(ride.filePath!!).exists())
        assertTrue(LoadRecordDataUtil.getInstance(app).parserDirectory(app)!!.none { it.filePath == ride.filePath })
    }
}
