package com.valdetra.smartmeter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start (README): runs the app in Robolectric, its host here, from the launcher activity that
 * the manifest declares, lets its timers run and follows each activity it starts; for each screen
 * it prints the activity and the texts of its visible views and saves a PNG under target/screens/.
 * Left out of `mvn test` (pom.xml); run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val seconds = System.getProperty("start.seconds", "3").toLong()
        repeat(10) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            show(activity)
            intent = shadowOf(activity).nextStartedActivity ?: return
        }
    }

    private fun show(activity: Activity) {
        println("== " + activity.javaClass.name)
        val root = activity.window.decorView
        printTexts(root, "  ")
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
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) + ": " else ""
            println(indent + id + view.text)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
        }
    }
}
