package com.valdetra.smartmeter.setting.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.valdetra.smartmeter.MeterLink
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.ota.bean.UploadBinResultBean
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.meter.Meter
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class CheckNewVersionActivityTest {
    private val server = StandInServer()

    @After
    fun tearDown() = server.stop()

    @Test
    fun downloadedFirmwareIsTransferredToTheMeterToTheEnd() {
        val app = MeterLink.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        server.start()
        // Byte i is (7i + i/256) mod 256, so the pattern shifts by one every 256 bytes: byte 0 is
        // 0 but byte 256 is 1. A part stored at the wrong index or sent twice therefore changes
        // the image.
        val firmware = ByteArray(3000) { (it * 7 + it / 256).toByte() }
        val meter = Meter()
        MeterLink.connect(app, meter)
        // the update the settings screen found for this meter
        val update = UploadBinResultBean().apply {
            fileVersion = "2.0"; versionCode = "1.1.0"
            fileDownLink = server.addFirmware("SF32LB55", "BKV200", "2.0", "1.1.0", "fixes", "bkv200.bin", firmware)
        }
        val intent = Intent(app, CheckNewVersionActivity::class.java).putExtra("UploadBinResultBean", update)
        val screen = Robolectric.buildActivity(CheckNewVersionActivity::class.java, intent).setup().get()

        screen.findViewById<View>(R.id.tv_table_code_check_version_update_now).performClick()
        assertTrue(MeterLink.runUntil(60) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MeterLink.runUntil(120) { meter.commands(0x9F).isNotEmpty() }

        assertEquals(3000, meter.commands(0x9D).single().le32(0))
        assertArrayEquals(firmware, meter.ota.bytes())
        val progress = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10)
        assertEquals(app.getString(R.string.upload_complete), progress.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun aFirmwareTheServerDoesNotHoldIsReportedAndNotOffered() {
        val app = MeterLink.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val update = UploadBinResultBean().apply { fileVersion = "2.0"; versionCode = "1.1.0"; fileDownLink = server.start() + "/missing.bin" }
        val intent = Intent(app, CheckNewVersionActivity::class.java).putExtra("UploadBinResultBean", update)
        val screen = Robolectric.buildActivity(CheckNewVersionActivity::class.java, intent).setup().get()

        screen.findViewById<View>(R.id.tv_table_code_check_version_update_now).performClick()
        assertTrue(MeterLink.runUntil(10) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.download_error) })
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }
}
