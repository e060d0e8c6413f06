/*
 * Checks the message-forwarding settings once notification access is granted through the secure
 * setting. Turning on the master switch must reveal the per-app settings. The WeChat switch must
 * be stored through MsgNotifySwitchUtil and show as checked in a freshly built screen. Turning it
 * off again must leave the master switch on.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.ComponentName
import android.provider.Settings
import android.view.View
import android.widget.Switch
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.service.MyReceiveNotifyService
import com.valdetra.smartmeter.utils.MsgNotifySwitchUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MsgNotifySetActivityTest {

    @Test
    fun weChatForwardingSwitchesOnAndOff() {
        val app = RuntimeEnvironment.getApplication()
        // The user has given the app notification access.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, MyReceiveNotifyService::class.java).flattenToString())
        val screen = Robolectric.buildActivity(MsgNotifySetActivity::class.java).setup().get()
        screen.findViewById<Switch>(R.id.switch_notify_set_all).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_msg_notify_set_info).visibility)

        screen.findViewById<Switch>(R.id.switch_notify_set_wechat).performClick()
        assertTrue(MsgNotifySwitchUtil.wechatSwitchAble(app))
        // A freshly built screen shows only what was stored, not the state of the views clicked
        // above.
        val again = Robolectric.buildActivity(MsgNotifySetActivity::class.java).setup().get()
        assertTrue(again.findViewById<Switch>(R.id.switch_notify_set_wechat).isChecked)

        again.findViewById<Switch>(R.id.switch_notify_set_wechat).performClick()
        assertFalse(MsgNotifySwitchUtil.wechatSwitchAble(app))
        assertTrue(MsgNotifySwitchUtil.allSwitchAble(app))
    }
}
