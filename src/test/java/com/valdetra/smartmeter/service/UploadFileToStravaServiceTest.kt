/*
 * Tests the automatic upload service against a local StandInServer that logs requests and uploads
 * per service. setUp points RetrofitClient at the server, turns automatic upload on and resets the
 * database helper. It then saves two rides that share one three-point record file, the older one
 * already marked uploaded. Each test stores tokens, starts the service with the StartUpload extra,
 * and waits until the service stops itself and the expected number of uploads has arrived.
 */
package com.valdetra.smartmeter.service

import android.content.Intent
import android.os.Looper
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.helper.SqlHelper
import com.valdetra.smartmeter.helper.SqlReadRecordUtil
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.preference.PreferencesToken
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.protocol.parser.PullRecordDataParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadFileToStravaServiceTest {
    private val server = StandInServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.start())
        DemoCache.resetAccessTokenNull()
        PreferencesToken.saveAutomaticUpload(true)
        // The database helper is kept for the process; each test has its own app folder.
        SqlHelper::class.java.getDeclaredField("mHelper").apply { isAccessible = true }.set(null, null)
        // A ride uploaded before, then the ride just saved: its points in a record file, its
        // summary in the database.
        val points = ArrayList((0..2).map { i ->
            CycleRecordBean().apply { id = i; latitude = 48.1 + i * 0.001; longitude = 11.5; drivingTime = i * 10 }
        })
        val file = File(context.filesDir, "ride.xml")
        PullRecordDataParser.getInstance().serialize(points, file.absolutePath)
        val ride = CycleRecordListBean().apply { dateTime = "2024-05-01 08:30"; filePath = file.absolutePath }
        // Both rows point at the same file, and only the newer one is not yet marked. Each linked
        // service is therefore expected to get exactly one upload.
        val older = CycleRecordListBean().apply { dateTime = "2024-04-01 08:30"; filePath = file.absolutePath; hadUpload = 1 }
        SqlSaveRecordsUtil.getInstance().saveRecordListData(context, arrayListOf(older, ride))
    }

    @After
    fun tearDown() {
        System.clearProperty(RetrofitClient.SERVER_PROPERTY)
        server.stop()
    }

    /** Starts the service as ReceiverBleDataService does after a ride is saved; waits for its end. */
    private fun runUploadService(uploads: Int) {
        // The extra carries the string "true", not a boolean.
        val intent = Intent(context, UploadFileToStravaService::class.java).putExtra("StartUpload", "true")
        // startCommand with no flags and start id 1.
        val service = Robolectric.buildService(UploadFileToStravaService::class.java, intent).create().startCommand(0, 1).get()
        val deadline = System.currentTimeMillis() + 8000
        // Loops for up to 8 s until the service has stopped itself and at least the given number
        // of uploads has reached the server. The main looper is idled between 20 ms sleeps.
        while ((!shadowOf(service).isStoppedBySelf || server.uploads().size < uploads) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails if the service never stopped itself in time, even when every upload arrived.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun savedRideGoesToEachLinkedServiceAndIsMarkedUploaded() {
        PreferencesToken.saveAccessToken("strava")
        // The expiry is in epoch seconds, an hour ahead. Compare the expired case in the last
        // test, where a refresh comes first.
        PreferencesToken.saveExpiresAt(System.currentTimeMillis() / 1000 + 3600)
        PreferencesToken.saveTPAccessToken("peaks")
        PreferencesToken.saveTodayPlanAccessToken("today")
        // One upload is expected for each of the "strava", "trainingpeaks" and "today" tokens.
        runUploadService(3)

        assertEquals(3, server.uploads().size)
        val uploads = server.uploads().associateBy { it.service }
        assertEquals(setOf("strava", "trainingpeaks", "today"), uploads.keys)
        // The body is GPX built from the record file's points.
        assertTrue(String(uploads.getValue("strava").data).contains("<trkpt"))
        assertEquals(String(uploads.getValue("strava").data), String(uploads.getValue("today").data))
        // An outdoor ride is shown in the feed.
        assertEquals("1", uploads.getValue("strava").fields["commit_to_feed"])
        // The request to /v3/file carries that service's own token as a bearer header.
        assertEquals("Bearer peaks", server.requests().single { it.path == "/v3/file" }.header("Authorization"))
        // Every row, the older one included, ends up marked uploaded.
        assertTrue(SqlReadRecordUtil.requestAllSqlData(context).all { it.isHadUploadStrava })
    }

    @Test
    fun aRideWithoutPointsIsPassedOverAndTheRunEnds() {
        PreferencesToken.saveAccessToken("strava")
        PreferencesToken.saveExpiresAt(System.currentTimeMillis() / 1000 + 3600)
        // A newer ride whose record file was never written.
        val lost = CycleRecordListBean().apply { dateTime = "2024-05-02 08:30"; filePath = File(context.filesDir, "lost.xml").absolutePath }
        SqlSaveRecordsUtil.getInstance().saveRecordListData(context, arrayListOf(lost))
        // Only the setUp ride is uploaded, and the run still stops itself, which runUploadService
        // asserts.
        runUploadService(1)

        assertEquals(1, server.uploads().size)
    }

    @Test
    fun expiredStravaTokenIsRefreshedBeforeTheUpload() {
        PreferencesToken.saveAccessToken("old")
        PreferencesToken.saveRefreshToken("refresh-old")
        // The expiry is a minute in the past, in epoch seconds.
        PreferencesToken.saveExpiresAt(System.currentTimeMillis() / 1000 - 60)
        runUploadService(1)

        val paths = server.requests().map { it.path }
        // The token request comes before the upload in the server's log.
        assertTrue(paths.indexOf("/oauth/token") < paths.indexOf("/api/v3/uploads"))
        assertEquals("refresh-old", server.requests().first { it.path == "/oauth/token" }.param("refresh_token"))
        val token = PreferencesToken.getAccessToken()
        // The refreshed token is stored in place of "old".
        assertNotEquals("old", token)
        // The upload is sent with the new token.
        assertEquals("Bearer $token", server.requests().single { it.path == "/api/v3/uploads" }.header("Authorization"))
        assertEquals(1, server.uploads().size)
    }
}
