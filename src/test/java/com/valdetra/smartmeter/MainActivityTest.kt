/*
 * Robolectric tests of the launch path, the tab bar and the home ride list. setUp pauses the
 * Choreographer, points RetrofitClient at a server the class starts, and clears the static
 * SqlHelper and LoadRecordDataUtil instances. tearDown clears the property and stops the server.
 * waitFor steps the paused main looper until a condition holds. shown finds the tab fragment
 * currently visible.
 */
package com.valdetra.smartmeter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.data.Rides
import com.valdetra.smartmeter.data.ui.DataDetailInfoActivity
import com.valdetra.smartmeter.data.ui.fragment.DataCalendarFragment
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.equipment.ui.fragment.EquipmentFragment
import com.valdetra.smartmeter.helper.SqlHelper
import com.valdetra.smartmeter.home.ui.fragment.HomeFragment
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.setting.ui.fragment.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private val server = StandInServer()

    @Before
    fun setUp() {
        // The loading dialog's spinner repeats forever: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true)
        // start() returns the address that RetrofitClient reads from this property. It must be set
        // before any activity is built.
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.start()) // the launch's update check
        // Earlier tests' rides stay in the database and loader that the app keeps for its process.
        SqlHelper::class.java.getDeclaredField("mHelper").apply { isAccessible = true }.set(null, null)
        LoadRecordDataUtil.mLoadRecordDataUtil = null
    }

    @After
    fun tearDown() {
        // The property is cleared before the server stops, so a later test never sees the stopped
        // server's address.
        System.clearProperty(RetrofitClient.SERVER_PROPERTY)
        server.stop()
    }

    /** Runs the main looper in 100 ms steps until [done] holds, for at most five seconds. */
    private fun waitFor(done: () -> Boolean) {
        repeat(50) {
            if (done()) return
            // The real sleep lets background threads make progress. idleFor only advances the main
            // looper's clock and runs what falls due on it.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * single throws unless exactly one visible fragment sits in the main container. This also
     * checks that switching tabs hides the others.
     */
    private fun shown(main: MainActivity): Fragment =
        main.supportFragmentManager.fragments.single { !it.isHidden && it.id == R.id.fragme_main }

    @Test
    fun launcherOpensMainWithTheHomeTab() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is found from the manifest rather than named, so the test follows
        // whatever the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val start = Robolectric.buildActivity(type, launch).setup().get()
        // One second of looper time lets any posted or delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Robolectric records the started intent without launching it, so MainActivity is built
        // from that intent next.
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The launcher activity must finish once it has handed over to MainActivity.
        assertTrue(start.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(shown(main) is HomeFragment)
    }

    @Test
    fun eachTabOpensItsFragment() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Home comes last, so the loop also checks returning to it from another tab.
        val tabs = listOf(
            R.id.radiob_main_item_equipment to EquipmentFragment::class.java,
            R.id.radiob_main_item_data to DataCalendarFragment::class.java,
            R.id.radiob_main_item_my to SettingFragment::class.java,
            R.id.radiob_main_item_page to HomeFragment::class.java,
        )
        for ((tab, fragment) in tabs) {
            main.findViewById<View>(tab).performClick()
            // A tab switch may complete in posted work, so the looper runs until the expected
            // fragment shows.
            waitFor { shown(main).javaClass == fragment }
            assertEquals(fragment, shown(main).javaClass)
        }
    }

    @Test
    fun homeCountsAndListsTheSavedRidesAndOpensOne() {
        val app = RuntimeEnvironment.getApplication()
        // Saved before MainActivity is built, so the home list loads them at start.
        Rides.save(app, "2024-05-01 10:00")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the next ride file gets its own name
        val newest = Rides.save(app, "2024-05-02 10:00")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = shown(main).requireView()
        val list = home.findViewById<RecyclerView>(R.id.recyclerview_riding_record)
        // childCount counts laid-out rows, which appear only after the loaded rides reach the list
        // on the main looper.
        waitFor { list.childCount == 2 }

        assertEquals("2", home.findViewById<TextView>(R.id.tv_home_cycle_ride_count).text.toString())
        // The total distance of the two saved rides, shown with two decimals.
        assertEquals("5.00", home.findViewById<TextView>(R.id.tv_home_cycle_mileage_km).text.toString())
        assertEquals(2, list.childCount)
        // Row 0 must be the newer ride, so the list is newest first.
        list.getChildAt(0).performClick()
        // The detail screen is not launched; only the intent MainActivity started is checked.
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(DataDetailInfoActivity::class.java.name, detail.component!!.className)
        // The ride travels as a Parcelable under the key "CycleRecordListBean". Its filePath must
        // be that of the newest saved ride.
        assertEquals(newest.filePath,
            detail.getParcelableExtra("CycleRecordListBean", CycleRecordListBean::class.java)!!.filePath)
    }
}
