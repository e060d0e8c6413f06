/*
 * Tests the GPX import screen. Each test writes a three-point track to the app's cache with
 * GpxWriter, launches ParserGpxFileActivity from a plain host activity through its start method,
 * and then checks what the screen saves or shows. The zoom-button shadow is registered through
 * @Config so that screens holding a map can be built under Robolectric. Settings that the screen
 * reads, such as the unit choice, have to be stored before openLakeLoop builds it.
 */
package com.valdetra.smartmeter.data.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.ZoomButtonsController
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.Rides
import com.valdetra.smartmeter.data.gpx.GpxWriter
import com.valdetra.smartmeter.data.gpx.bean.Track
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.setting.ui.UnitSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowZoomButtonsController
import java.io.File
import java.util.Date

/** Robolectric's zoom buttons never build their controls, which osmdroid's map enables; here they take no state. */
@Implements(ZoomButtonsController::class)
class ShadowZoomButtons : ShadowZoomButtonsController() {
    @Implementation protected fun setZoomInEnabled(enabled: Boolean) {}
    @Implementation protected fun setZoomOutEnabled(enabled: Boolean) {}
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowZoomButtons::class])
class ParserGpxFileActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens another app's GPX file, three points climbing 20 m, on the import screen. */
    private fun openLakeLoop(): ParserGpxFileActivity {
        // The points lie 0.01° of latitude apart at altitudes 500, 510 and 520 m, so the climb is
        // 520 − 500 = 20 m. Every point carries the current time.
        val points = (0..2).map { TrackPoint(48.14 + it * 0.01, 11.58, 500.0 + it * 10, Date(), "", 0, 0, 0, 0) }
        val file = File(app.cacheDir, "lake loop.gpx")
        // The first test expects the title "lake loop", which comes from the file name without its
        // extension, not the "lake" passed here.
        GpxWriter(file.path, app).writeData(Track().apply { addTrackSegment(TrackSegment().apply { this.points = ArrayList(points) }) }, "lake", 0)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // start only queues an intent on the host. The import screen is then built from that
        // intent, so it gets the same extras a real launch carries.
        ParserGpxFileActivity.start(host, file.path)
        return Robolectric.buildActivity(ParserGpxFileActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun savingAnOpenedGpxFileMakesAListedGuideBook() {
        val screen = openLakeLoop()
        // Saving runs in the background. The test polls until the screen finishes and then builds
        // the activity it started next, the guide book list.
        screen.findViewById<View>(R.id.tv_gpx_import_save).performClick()
        Rides.waitFor { screen.isFinishing }
        ShadowChoreographer.setPaused(true) // the list's loading spinner turns for ever
        val list = Robolectric.buildActivity(GuideBookActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        Rides.waitFor { list.recyclerView.adapter!!.itemCount > 0 }
        assertEquals(listOf("lake loop"), list.guideBookList!!.map { it.title })
    }

    @Test
    fun climbOfAnOpenedGpxFileShowsInFeetInImperialUnits() {
        // The imperial choice is clicked on the settings screen before the import screen exists,
        // so the screen reads it when it is built.
        Robolectric.buildActivity(UnitSelectActivity::class.java).setup().get()
            .findViewById<View>(R.id.radiob_setting_unit_imperial).performClick()
        val climb = openLakeLoop().findViewById<TextView>(R.id.tv_gpx_import_pasheng_sum)
        // The text is "0" or empty until the file has been parsed.
        Rides.waitFor { climb.text.toString() != "0" && climb.text.isNotEmpty() }
        // 20 m × 3.2808 ft per metre = 65.6 ft, shown with one decimal.
        assertEquals("65.6", climb.text.toString())
    }
}
