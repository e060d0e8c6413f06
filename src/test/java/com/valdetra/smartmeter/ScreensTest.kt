package com.valdetra.smartmeter

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.valdetra.smartmeter.data.Rides
import com.valdetra.smartmeter.data.bean.GuideBookListBean
import com.valdetra.smartmeter.data.gpx.GpxWriter
import com.valdetra.smartmeter.data.gpx.bean.Track
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.data.ui.*
import com.valdetra.smartmeter.data.ui.fragment.DataCalendarFragment
import com.valdetra.smartmeter.data.util.DataUtil
import com.valdetra.smartmeter.equipment.ui.fragment.EquipmentFragment
import com.valdetra.smartmeter.equipment.ui.fragment.MyCycleDeviceFragment
import com.valdetra.smartmeter.equipment.ui.fragment.OtherEquipmentFragment
import com.valdetra.smartmeter.helper.SqlHelper
import com.valdetra.smartmeter.home.bean.DeviceSavedBean
import com.valdetra.smartmeter.home.ui.CheckCharacteristicActivity
import com.valdetra.smartmeter.home.ui.CheckOperateCharacteristicActivity
import com.valdetra.smartmeter.home.ui.CheckServiceActivity
import com.valdetra.smartmeter.home.ui.fragment.HomeFragment
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.ota.bean.UploadBinResultBean
import com.valdetra.smartmeter.setting.ui.*
import com.valdetra.smartmeter.setting.ui.fragment.SettingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.meter.Meter
import standin.server.StandInServer
import java.io.File
import java.util.Date

/**
 * Every screen the manifest declares opens through its own start method (with the extras it puts), and every
 * fragment attaches: each layout inflates, the code finds every view it looks up, and the screen lays out and draws.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowZoomButtons::class])
class ScreensTest {
    /**
     * The server starts as the test object is built, and its address is set under SERVER_PROPERTY
     * before any screen exists; tearDown clears it.
     */
    private val server = StandInServer().also { System.setProperty(RetrofitClient.SERVER_PROPERTY, it.start()) }

    @After
    fun tearDown() {
        System.clearProperty(RetrofitClient.SERVER_PROPERTY)
        server.stop()
        // The database helper is kept for the process; the next test has its own app folder.
        SqlHelper::class.java.getDeclaredField("mHelper").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun everyScreenAndFragmentOpens() {
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        // Granting every permission the manifest requests keeps screens from stopping at a
        // permission check.
        shadowOf(app).grantPermissions(*pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        ShadowChoreographer.setPaused(true) // loading spinners turn for ever
        // The saved ride supplies the filePath that the chart, detail, map and web screens are
        // given.
        val ride = Rides.save(app, "2024-05-01 10:00")
        // The three points lie at latitude 48.14, 48.15 and 48.16, so the route has a real extent
        // to show.
        val gpx = File(app.cacheDir, "loop.gpx").also { file ->
            val points = (0..2).map { TrackPoint(48.14 + it * 0.01, 11.58, 500.0, Date(), "", 0, 0, 0, 0) }
            GpxWriter(file.path, app).writeData(Track().apply { addTrackSegment(TrackSegment().apply { this.points = ArrayList(points) }) }, "loop", 0)
        }
        // The 4 × 4 picture only has to be a readable PNG for the share screen.
        val picture = File(app.cacheDir, "share.png").also { file ->
            file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The BLE screens show a connected meter's services.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The meter must be advertising before connect, because the device is built from its MAC.
        val meter = Meter().apply { advertise() }
        val device = BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(meter.mac), -50, ByteArray(0))
        // The callbacks are empty because the test waits by polling isConnected below instead.
        BleManager.getInstance().connect(device, object : BleGattCallback() {
            override fun onStartConnect() {}
            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {}
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {}
            override fun onDisConnected(a: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {}
        })
        // This polls for up to 50 × 20 ms, about one second; once the device is connected, the
        // remaining rounds do nothing.
        repeat(50) { if (!BleManager.getInstance().isConnected(device)) settle(1) }
        // The first service and its first characteristic feed the three Check… screens.
        val service = BleManager.getInstance().getBluetoothGatt(device).services[0]
        val characteristic = service.characteristics[0]

        // Each entry starts one screen from the host through that screen's own start method, so
        // the extras it puts are the ones under test.
        val starts: List<(Activity) -> Unit> = listOf(
            { it.startActivity(pm.getLaunchIntentForPackage(app.packageName)) },
            { it.startActivity(Intent(it, MainActivity::class.java)) },
            { AllRouteDataListActivity.start(it) },
            { CircleCountHActivity.start(it) },
            { D322ReqRecordListActivity.start(it) },
            { DataChartActivity.start(it, DataUtil.Chart_Speed, ride.filePath!!) },
            { DataDetailInfoActivity.start(it, ride) },
            { GuideBookActivity.start(it) },
            { GuideBookDetailActivity.start(it, GuideBookListBean().apply { filePath = gpx.path; title = "loop" }) },
            { OSMMapDisplayActivity.start(it, ride.filePath!!) },
            { ParserGpxFileActivity.start(it, gpx.path) },
            { SharePictureActivity.start(it, picture.path) },
            { CheckServiceActivity.start(it, device) },
            { CheckCharacteristicActivity.start(it, device, service) },
            { CheckOperateCharacteristicActivity.start(it, device, service.uuid.toString(), characteristic, characteristic.properties) },
            { AllActivitiesActivity.start(it) },
            { AssociationThirdAppActivity.start(it) },
            { CheckNewVersionActivity.start(it, UploadBinResultBean().apply { fileVersion = "1.0"; versionCode = "2" }) },
            { ConnectCodeTableActivity.start(it, 0) },
            { EmergencyContactActivity.start(it) },
            { EmergencySmsActivity.start(it) },
            { MsgNotifySetActivity.start(it) },
            { OpenStreetWebViewActivity.start(it, ride.filePath) },
            { PersonInfoActivity.start(it) },
            { SafetyFunctionActivity.start(it) },
            { SafetyHelpActivity.start(it) },
            { SensorSetWheelActivity.start(it) },
            { SettingActivity.start(it) },
            { SportSettingActivity.start(it) },
            { TableCodeSettingActivity.start(it, DeviceSavedBean().apply { deviceName = meter.name; deviceMac = meter.mac }, 15) },
            { UnitSelectActivity.start(it) },
            { WebDetailActivity.start(it, "Terms", "http://localhost/terms.html") },
        )
        // On a plain Robolectric activity, startActivity only records the intent and launches
        // nothing, so each screen is built from that recorded intent next.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val failures = ArrayList<String>()
        // Calling start, reading the intent and resolving the class all happen outside the try, so
        // a failure there ends the test at once instead of being collected.
        val opened = starts.map { start ->
            start(host)
            val intent = shadowOf(host).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            try {
                val screen = Robolectric.buildActivity(type, intent).setup().get()
                // 25 rounds of 20 ms give the screen's background work about half a second to post
                // back.
                settle(25)
                draw(screen.window.decorView)
            } catch (e: Throwable) {
                failures.add(type.simpleName + ": " + e)
            }
            // The name is returned even when the screen failed, so the comparison with the
            // manifest still counts it as reached.
            type.name
        }
        val fragments = listOf(
            HomeFragment.newInstance("", ""), EquipmentFragment.newInstance("", ""), DataCalendarFragment.newInstance("", ""),
            SettingFragment.newInstance("", ""), MyCycleDeviceFragment.newInstance("", ""), OtherEquipmentFragment.newInstance("", ""),
        )
        for (fragment in fragments) try {
            // Each fragment gets a fresh host, so one fragment's failure or state cannot reach the
            // next.
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // commitNow creates the fragment's view at once, before settle and draw.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            settle(25)
            draw(activity.window.decorView)
        } catch (e: Throwable) {
            failures.add(fragment.javaClass.simpleName + ": " + e)
        }
        // Comparing with an empty list makes the failure message show every collected entry.
        assertEquals(emptyList<String>(), failures)
        val declared = pm.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!.map { it.name }
        // Library activities are filtered out by the package prefix, and both lists are sorted, so
        // a missing, extra or repeated screen fails the test.
        assertEquals(declared.filter { it.startsWith(app.packageName) }.sorted(), opened.sorted())
    }

    @Test
    fun mapLocationButtonBeforeARideHasLoadedKeepsTheScreenOpen() {
        // With location granted, the click goes past any permission check into the map's own
        // location code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val map = Robolectric.buildActivity(OSMMapDisplayActivity::class.java).setup().get()
        map.findViewById<View>(R.id.img_osmmap_display_location).performClick()
        // The map was built without a ride in its intent, and the screen must not finish from the
        // click.
        assertEquals(false, map.isFinishing)
    }

    @Test
    fun agreementPageFollowsItsLoadProgress() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // This row opens WebDetailActivity; its recorded intent is used to build the page.
        settings.findViewById<View>(R.id.rlayout_setting_user).performClick()
        val page = Robolectric.buildActivity(WebDetailActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val web = page.findViewById<WebView>(R.id.webView)
        // The chrome client's progress callback is driven directly with 60, without loading any
        // page.
        shadowOf(web).webChromeClient.onProgressChanged(web, 60)
        assertEquals(60, page.findViewById<ProgressBar>(R.id.progressbar_web).progress)
    }

    /** Measures, lays out and draws the screen on a phone-sized canvas (the paused frame clock does not). */
    private fun draw(root: View) {
        // Exact 1080 × 2160 specs give every view a real size even though no frame ever runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2160)
        root.draw(Canvas(Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888)))
    }

    /** Lets the screen's own threads post back to the main looper, 20 ms a time. */
    private fun settle(times: Int) = repeat(times) {
        // The sleep gives other threads time to post, and idle then runs whatever they posted to
        // the main looper.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
