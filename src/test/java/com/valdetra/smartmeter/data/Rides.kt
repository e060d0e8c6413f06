/*
 * Builds a small fixed ride for tests, saves it through the app's own SaveDataInFile, then finds
 * the saved row again through LoadRecordDataUtil. waitFor lets tests poll the main looper until
 * work a screen does in the background shows up.
 */
package com.valdetra.smartmeter.data

import android.content.Context
import android.os.Looper
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.protocol.socket.SaveDataInFile
import org.robolectric.Shadows.shadowOf

/** A ride made for a test, saved as the sync saves one: record and lap files and a database row. */
object Rides {

    /** Saves a three-sample outdoor ride started at [dateTime] ("yyyy-MM-dd HH:mm") and returns its row. */
    fun save(context: Context, dateTime: String): CycleRecordListBean {
        val samples = ArrayList<CycleRecordBean>()
        // Samples i = 1..3 give speeds 21, 22 and 23, and positions 0.001 degrees apart starting
        // at 31.231, 121.471.
        for (i in 1..3) samples.add(CycleRecordBean().apply {
            id = i; serialNo = i; latitude = 31.23 + i * 0.001; longitude = 121.47 + i * 0.001
            speed = 20f + i; cadence = 80 + i; hrmValue = 120 + i; temperature = 25; altitude = 10 + i
            power = 150 + i; slope = i; calorie = i; drivingMileage = 0.01f * i; drivingTime = i * 60
        })
        val lap = CycleRecordCircleBean().apply {
            serialNo = 1; year = 2024; month = 5; day = 1; hour = 10; minute = 3
            tripDist = 2.5f; tripTime = 180; avgSpeed = 21f; maxSpeed = 23f; calorie = 6f
        }
        val row = CycleRecordListBean().apply {
            this.dateTime = dateTime; totalDrivingTime = 180; totalDrivingMileage = 2.5f; totalCalorie = 6
            averageSpeed = 21f; fastestSpeed = 23f; totalClimb = 2; totalDecline = 1; totalClimbingDistance = 0
            temperature = 25; cyclingType = 1
        }
        // The samples go in as a single list inside the outer list, together with one lap.
        val path = SaveDataInFile.saveRecordData(context, arrayListOf(samples), row, arrayListOf(lap))
        // last throws if no listed row has the saved file's path.
        return LoadRecordDataUtil.getInstance(context).parserDirectory(context)!!.last { it.filePath == path }
    }

    /** Runs the main looper's due posts until [done] holds, for at most five seconds. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        // Returns quietly at the five-second deadline, so the caller's own assertion reports the
        // failure; idle runs only posts that are already due.
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
