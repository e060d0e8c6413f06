package com.valdetra.smartmeter.service

import android.app.Notification
import android.content.ComponentName
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import com.valdetra.smartmeter.MeterLink
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.setting.ui.MsgNotifySetActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.meter.Meter

@RunWith(RobolectricTestRunner::class)
class MyReceiveNotifyServiceTest {

    @Test
    fun postedSmsReachesTheMeterWithItsSenderAndText() {
        val app = MeterLink.setUp()
        val meter = Meter()
        MeterLink.connect(app, meter)
        // notification access given, and SMS forwarding switched on in the settings screen
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, MyReceiveNotifyService::class.java).flattenToString())
        val settings = Robolectric.buildActivity(MsgNotifySetActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.switch_notify_set_all).performClick()
        settings.findViewById<View>(R.id.switch_notify_set_sms).performClick()

        val listener = Robolectric.buildService(MyReceiveNotifyService::class.java).create().get()
        val sms = Notification.Builder(app, "sms").setSmallIcon(R.mipmap.icon_logo)
            .setContentTitle("Anna").setContentText("Running late, 10 min").build()
        listener.onNotificationPosted(StatusBarNotification("com.android.mms", "com.android.mms", 7, null, 0, 0,
            sms, Process.myUserHandle(), null, 0L))
        MeterLink.runUntil(5) { meter.commands(0x9A).isNotEmpty() }

        val kind = meter.commands(0x95).single()
        assertEquals(2, kind.u8(0))
        assertEquals("Anna", kind.text(1))
        val text = meter.commands(0x9A).single()
        assertEquals(2, text.u8(0))
        assertEquals("Running late, 10 min", text.text(1))
    }
}
