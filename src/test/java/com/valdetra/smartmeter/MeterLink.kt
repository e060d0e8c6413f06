/*
 * Drives the app's Bluetooth meter flow inside Robolectric for tests. setUp must run first in each
 * test: it grants permissions, turns the adapter on and wipes singletons and static fields left
 * behind by an earlier test in the same process. remember and connect then prepare a Meter, and
 * runUntil moves the main looper on in 100 ms steps. During those steps, step plays the system's
 * part for services, and the controllers it builds sit in a map keyed by class name, which service
 * reads.
 */
package com.valdetra.smartmeter

import android.Manifest
import android.app.Application
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.helper.SqlHelper
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.protocol.socket.ParserRecordCmdFromSifit
import com.valdetra.smartmeter.service.BleConnect.BleConManagerUtil
import com.valdetra.smartmeter.service.BleConnect.BleConnectManager
import com.valdetra.smartmeter.utils.JsonUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import standin.meter.Meter
import java.time.Duration

/**
 * Set-up shared by the meter tests: Bluetooth allowed and on, the process-wide state of an earlier
 * test cleared, and a loop that runs the services the app starts and stops (as the system would)
 * with the main looper, in steps of 100 ms of looper time.
 */
object MeterLink {

    /**
     * Holds the controllers of the services now running, keyed by class name. Insertion order is
     * kept, and an entry leaves only when the app or the service itself stops it.
     */
    private val services = LinkedHashMap<String, ServiceController<out Service>>()

    fun setUp(): Application {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Only forgets the controllers of a previous test; none of them is destroyed here.
        services.clear()
        // Frames only as looper time passes: the screens' endless loading animations would
        // otherwise keep a still clock busy forever.
        ShadowChoreographer.setPaused(true)
        // Singletons survive between tests in one process, so the observers, the database helper
        // and the parser are reset. Left set, they would still hold objects from the earlier
        // test's application.
        ReflectionHelpers.getField<MutableList<*>>(ObserverManager.getInstance(), "observers").clear()
        ReflectionHelpers.setStaticField(SqlHelper::class.java, "mHelper", null)
        ReflectionHelpers.setStaticField(ParserRecordCmdFromSifit::class.java, "mParserRecordCmdFromSifit", null)
        ReflectionHelpers.setStaticField(ParserRecordCmdFromSifit::class.java, "mStringBuffer", StringBuffer())
        BleConnectManager.isHadDeviceConnecting = false
        BleConnectManager.connectingBleDevice = null
        DemoCache.reConnectDeviceKey = null
        DemoCache.needUpgradeDeviceKey = null
        DemoCache.mManufacturerId = -1
        return app
    }

    /** Leaves [meter] paired and on, and remembered as the pairing screen saves it. */
    fun remember(app: Application, meter: Meter): Meter {
        PreferenceBleConed.saveFirstConnectMaBiao(app, meter.mac, true)
        PreferenceBleConed.saveBleDeviceMac(app, meter.mac)
        JsonUtil.getInstance().saveDeviceName(app, meter.name, null, meter.mac, meter.model)
        // Once it is marked paired and advertising, the meter can be found by a scan started
        // afterwards.
        meter.paired = true
        meter.advertise()
        return meter
    }

    /** Connects the remembered [meter] through the app's launch scan, up to the notifications. */
    fun connect(app: Application, meter: Meter) {
        remember(app, meter)
        BleConManagerUtil.startScan(app)
        // check throws IllegalStateException when the meter has not received both commands within
        // runUntil's default 30 seconds.
        check(runUntil { meter.commands(0x91).isNotEmpty() && meter.commands(0x9B).isNotEmpty() })
    }

    /** The running service of [type], if the app started it. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Service> service(type: Class<T>): T? = services[type.name]?.get() as T?

    /** Runs services and the main looper until [done] holds or [seconds] of looper time pass. */
    fun runUntil(seconds: Int = 30, done: () -> Boolean): Boolean {
        // Each step moves 100 ms of looper time, so the default 30 seconds gives 300 steps. done
        // is tested before each step and once more after the last, so seconds = 0 tests it only
        // once.
        repeat(seconds * 10) {
            if (done()) return true
            step()
        }
        return done()
    }

    private fun step() {
        // Gives the app's background threads real time to post to the main looper before its clock
        // moves.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val app = RuntimeEnvironment.getApplication()
        // Stops are handled before starts, so a service stopped and started again in one step is
        // destroyed and then built fresh.
        while (true) {
            val stopped = shadowOf(app).nextStoppedService ?: break
            services.remove(stopped.component!!.className)?.destroy()
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            start(intent)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val name = intent.component!!.className
        val running = services[name]
        // A second start of a running service reuses its controller, so onCreate runs once and
        // onStartCommand runs once per intent.
        val controller = running?.withIntent(intent)
            ?: Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().also { services[name] = it }
        controller.startCommand(0, 1)
        if (shadowOf(controller.get()).isStoppedBySelf) services.remove(name)?.destroy()
    }
}
