/*
 * Tests forwarding of notifications to a connected meter. MeterLink sets up the app and links it
 * to a Meter that records each command it receives. Each test first calls listenWithSmsOn, which
 * grants notification-listener access, flips switches on the real settings screen and creates the
 * listener service. The test then hands a StatusBarNotification straight to the service and waits
 * until the meter holds the expected commands.
 */
package com.valdetra.smartmeter.service

import android.app.Notification
import android.content.ComponentName
import android.graphics.Typeface
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import com.valdetra.smartmeter.MeterLink
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.setting.ui.MsgNotifySetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.meter.Meter

@RunWith(RobolectricTestRunner::class)
class MyReceiveNotifyServiceTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own app and meter.
     */
    private val app = MeterLink.setUp()
    private val meter = Meter()
    private lateinit var settings: MsgNotifySetActivity

    /** A connected meter, notification access given, and SMS forwarding switched on in the settings screen. */
    private fun listenWithSmsOn(): MyReceiveNotifyService {
        MeterLink.connect(app, meter)
        // Lists the service's component in the secure setting that holds the enabled notification
        // listeners.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, MyReceiveNotifyService::class.java).flattenToString())
        settings = Robolectric.buildActivity(MsgNotifySetActivity::class.java).setup().get()
        // The all switch goes on, then the SMS switch. The call switch stays off until a test
        // clicks it.
        settings.findViewById<View>(R.id.switch_notify_set_all).performClick()
        settings.findViewById<View>(R.id.switch_notify_set_sms).performClick()
        // The service is only created, not bound. The tests call onNotificationPosted on it
        // directly.
        return Robolectric.buildService(MyReceiveNotifyService::class.java).create().get()
    }

    @Test
    fun postedSmsReachesTheMeterWithItsSenderAndText() {
        val listener = listenWithSmsOn()
        val sms = Notification.Builder(app, "sms").setSmallIcon(R.mipmap.icon_logo)
            .setContentTitle("Anna").setContentText("Running late, 10 min").build()
        listener.onNotificationPosted(StatusBarNotification("com.android.mms", "com.android.mms", 7, null, 0, 0,
            sms, Process.myUserHandle(), null, 0L))
        // Waits for the text command 0x9A. The test relies on the sender command 0x95 having
        // arrived by then.
        MeterLink.runUntil(5) { meter.commands(0x9A).isNotEmpty() }

        val kind = meter.commands(0x95).single()
        // Both commands start with the same kind byte, 2, followed by the text.
        assertEquals(2, kind.u8(0))
        assertEquals("Anna", kind.text(1))
        val text = meter.commands(0x9A).single()
        assertEquals(2, text.u8(0))
        assertEquals("Running late, 10 min", text.text(1))
    }

    @Test
    fun styledSmsReachesTheMeterAsItsPlainWords() {
        val listener = listenWithSmsOn()
        // A bold span covers all four letters, and only the characters may reach the meter.
        val sender = SpannableString("Anna").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 4, 0) }
        val sms = Notification.Builder(app, "sms").setSmallIcon(R.mipmap.icon_logo)
            .setContentTitle(sender).setContentText(SpannableString("Running late")).build()
        listener.onNotificationPosted(StatusBarNotification("com.android.mms", "com.android.mms", 8, null, 0, 0,
            sms, Process.myUserHandle(), null, 0L))
        MeterLink.runUntil(5) { meter.commands(0x9A).isNotEmpty() }

        assertEquals("Anna", meter.commands(0x95).single().text(1))
        assertEquals("Running late", meter.commands(0x9A).single().text(1))
    }

    @Test
    fun callReachesTheMeterOnlyWithTheCallSwitchOn() {
        val listener = listenWithSmsOn()
        // Each ring posts a fresh notification from com.android.incallui, with the number as the
        // title and a longer description as the text.
        fun ring() = listener.onNotificationPosted(StatusBarNotification("com.android.incallui", "com.android.incallui", 3,
            null, 0, 0, Notification.Builder(app, "call").setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle("5551234").setContentText("Incoming call 555 1234").build(), Process.myUserHandle(), null, 0L))
        // calls off, SMS on: the call stays on the phone
        ring()
        // Runs the link for 2 with a condition that never holds. This gives a wrongly sent call
        // command time to show up.
        MeterLink.runUntil(2) { false }
        assertTrue(meter.commands(0x92).isEmpty())

        // The call switch is turned on through the still-open settings screen, and the same
        // service then forwards calls without being recreated.
        settings.findViewById<View>(R.id.switch_notify_set_call).performClick()
        ring()
        MeterLink.runUntil(5) { meter.commands(0x92).isNotEmpty() }
        // The call command carries the title, which is the number, not the content text.
        assertEquals("5551234", meter.commands(0x92).single().text())
    }
}
