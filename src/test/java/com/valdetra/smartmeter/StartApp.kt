/*
 * Runs the whole app from its launcher activity in Robolectric and reports each screen it reaches.
 * For one screen at a time, start builds the activity, moves the looper clock in 100 ms steps and
 * lets runServices play the system's part for services, and once any service runs it makes the
 * Meter advertise. show then prints the screen's texts and saves a picture, and the next explicit
 * activity intent becomes the next screen. The walk ends when a screen starts none, or after ten
 * screens.
 */
package com.valdetra.smartmeter

import android.Manifest
import android.app.Activity
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.preference.PreferenceBleConed
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import standin.meter.Meter
import standin.server.StandInServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start (README): runs the app in Robolectric, its host here, from the launcher activity that
 * the manifest declares, with the stand-in servers up and a meter paired before nearby; lets its
 * timers run, runs the services it starts and follows each activity it starts; for each screen it
 * prints the activity and the texts of its visible views and saves a PNG under target/screens/.
 * Left out of `mvn test` (pom.xml); run with
 * `mvn -B test -Dtest=StartApp -Dtest.output.toFile=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * Keyed by service class; an entry is removed when the app stops that service.
     */
    private val services = HashMap<Class<*>, ServiceController<out Service>>()

    @Test
    fun start() {
        // Frames run only as the clock moves, so an endless spinner can't hold the looper.
        ShadowChoreographer.setPaused(true)
        val server = StandInServer()
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.start())
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // A meter paired on an earlier run; it switches on once the app scans, and the scan reconnects it.
        val meter = Meter()
        // Becomes true after the single call to advertise, so the meter is switched on only once.
        var on = false
        PreferenceBleConed.saveBleDeviceMac(app, meter.mac)
        PreferenceBleConed.saveFirstConnectMaBiao(app, meter.mac, true)

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The run time per screen comes from -Dstart.seconds, default 3, which gives 30 steps of
        // 100 ms.
        val seconds = System.getProperty("start.seconds", "3").toLong()
        // At most ten screens are followed, so screens that keep starting each other still end the
        // run.
        repeat(10) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent!!.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            repeat(seconds.toInt() * 10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                runServices()
                if (services.isNotEmpty() && !on) { meter.advertise(); on = true }
                Thread.sleep(20) // lets the app's threads and the stand-in server answer
            }
            show(activity)
            // Pops started intents until one names a component, so implicit intents are skipped
            // and the first explicit one leads on.
            do intent = shadowOf(activity).nextStartedActivity while (intent != null && intent.component == null)
            if (intent == null) {
                // Prints whether the meter ended up connected and every path the server was asked
                // for.
                println("== stand-ins: meter " + meter.mac + (if (meter.connected) " connected" else " not connected") +
                    "; server requests " + server.requests().map { it.path })
                server.stop()
                return
            }
        }
    }

    /** Runs the services the app started (each created once) and stops those it stopped. */
    private fun runServices() {
        // Starts run before stops, so a service started and stopped within one call is created,
        // started and then destroyed.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            val type = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            // getOrPut builds and creates a service only on its first start; later intents go to
            // the same controller.
            val controller = services.getOrPut(type) { println("  (service " + type.simpleName + ")"); Robolectric.buildService(type, intent).create() }
            controller.withIntent(intent).startCommand(0, 1)
        }
        while (true) {
            val intent = app.nextStoppedService ?: break
            services.remove(Class.forName(intent.component!!.className))?.destroy()
        }
    }

    private fun show(activity: Activity) {
        println("== " + activity.javaClass.name)
        val root = activity.window.decorView
        printTexts(root, "  ")
        // A decor view with no size is only printed, because a zero-sized bitmap cannot be
        // created. A revisited screen overwrites its PNG, since files are named by class.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/" + activity.javaClass.simpleName + ".png")
            file.parentFile!!.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (screen saved to $file)")
        }
    }

    private fun printTexts(view: View, indent: String) {
        // An invisible view hides its whole subtree, because its children are never visited; the
        // indent stays the same at every depth.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            // Views with an id get their resource entry name as a prefix.
            val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) + ": " else ""
            println(indent + id + view.text)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
        }
    }
}
