/*
 * Tests the update-check model and the download helper against a local StandInServer. setUp points
 * RetrofitClient at the server before each test, and tearDown clears the property and stops the
 * server. load wraps one model request in a view callback and waits for onLoadComplete, so replies
 * are read only after the load has ended. The firmware test then follows the returned link through
 * DownloadUtil.
 */
package com.valdetra.smartmeter.okhttp.model

import android.os.Looper
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.okhttp.impl.RequestUploadDataView
import com.valdetra.smartmeter.ota.bean.UploadBinBean
import com.valdetra.smartmeter.utils.DownloadUtil
import com.valdetra.smartmeter.utils.FileLoadUtil
import com.valdetra.smartmeter.utils.PackageInfoUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RequestUploadBinModelTest {
    private val server = StandInServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.start())
    }

    @After
    fun tearDown() {
        System.clearProperty(RetrofitClient.SERVER_PROPERTY)
        server.stop()
    }

    /**
     * Polls for up to 5 s, idling the main looper between 20 ms sleeps. On timeout it simply
     * returns and leaves the assertions to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Asks the update server as the app's views do; returns the reply once the load has ended. */
    private fun load(request: (RequestUploadBinModel) -> Unit): UploadBinBean? {
        var reply: UploadBinBean? = null
        var ended = false
        request(RequestUploadBinModel(object : RequestUploadDataView {
            override fun onStartLoad() {}
            // Only the last reply before the end is kept. It stays null if none arrives.
            override fun onLoadUploadData(uploadBinBean: UploadBinBean) { reply = uploadBinBean }
            override fun onLoadComplete() { ended = true }
        }))
        waitFor { ended }
        return reply
    }

    @Test
    fun launchCheckOffersAnAppUpdateOnlyWhenTheServerHasANewerOne() {
        // The installed version code is the baseline. With installed code 5, a server app at "5"
        // must give an empty result and one at "6" must be offered.
        val installed = PackageInfoUtil.getPackageVersionCode(context)
        val check = { load { it.requestAppUploadData(installed.toString(), "") } }
        server.addApp(installed.toString(), "same", "app.apk", ByteArray(10))
        assertTrue(check()!!.result.isEmpty())

        // A newer app is added on the same server, so the second check sees both apps.
        server.addApp((installed + 1).toString(), "newer", "app.apk", ByteArray(10))
        assertEquals((installed + 1).toString(), check()!!.result.single().fileVersion)
    }

    @Test
    fun offeredFirmwareDownloadsIntoTheUpdateFolder() {
        // The bytes run 0, 1 … 127, −128 … and wrap every 256 values, so a reordered or cut-short
        // download fails the byte comparison.
        val firmware = ByteArray(5000) { it.toByte() }
        server.addFirmware("SF32", "BK200", "2", "30", "fixes", "bk200.bin", firmware)
        // Takes the first offered result's link. A missing offer fails here.
        val link = load { it.requestUploadData("SF32", "BK200", "1", "2024-01-01", "20") }!!.result[0].fileDownLink!!

        var saved: String? = null
        DownloadUtil.get().download(link, FileLoadUtil.getDownloadFilePath(context, link), object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess(savePath: String) { saved = savePath }
            override fun onDownloading(progress: Int) {}
            override fun onDownloadFailed(error: String?) {}
        })
        waitFor { saved != null }
        // The file is saved as bk200.bin, the name registered with the firmware, inside the folder
        // getDownloadFilePath returns for this link.
        assertEquals(File(FileLoadUtil.getDownloadFilePath(context, link), "bk200.bin").path, saved)
        assertArrayEquals(firmware, File(saved!!).readBytes())
    }
}
