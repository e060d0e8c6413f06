/*
 * Edits the profile and avatar, then checks what survives once the in-memory DemoCache is cleared.
 * Number pickers are turned with D-pad key events through turn, which advances the main looper so
 * each scroll settles before the next step. The first test changes nickname, height, weight and
 * birthday, then hosts SettingFragment in a bare AppCompatActivity and reads the saved values
 * there. The second test picks a photo URI and checks that it was stored as headImageUri.
 */
package com.valdetra.smartmeter.setting.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.setting.ui.fragment.SettingFragment
import com.valdetra.smartmeter.utils.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PersonInfoActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Turns a picker's wheel [steps] rows (negative: back) as the D-pad does, letting its scroll run. */
    private fun turn(picker: NumberPicker, steps: Int) = repeat(Math.abs(steps)) {
        val key = if (steps > 0) KeyEvent.KEYCODE_DPAD_DOWN else KeyEvent.KEYCODE_DPAD_UP
        picker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        picker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        // 400 ms of looper time lets each step's scroll run out, and computeScroll is then called
        // by hand to apply the scroller's position to the picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); picker.computeScroll()
    }

    @Test
    fun editedProfileShowsOnTheMeTabAfterARestart() {
        val info = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
        val pickers = listOf(R.id.numberpicker_person_info_num1, R.id.numberpicker_person_info_num2,
            R.id.numberpicker_person_info_num3).map { info.findViewById<NumberPicker>(it) }
        // Opens the row's picker, turns the i-th wheel by steps[i] rows and confirms; wheels
        // without a step stay where they are.
        fun pick(row: Int, vararg steps: Int) {
            info.findViewById<View>(row).performClick(); idle()
            steps.forEachIndexed { i, n -> turn(pickers[i], n) }
            info.findViewById<View>(R.id.tv_person_info_picker_sure).performClick()
        }
        info.findViewById<View>(R.id.rlayout_person_info_nickname).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etv_dialog_change_nickname).setText("Kim")
        dialog.findViewById<View>(R.id.tv_dialog_change_nickname_ok).performClick()
        pick(R.id.rlayout_person_info_height, 12)          // 170 -> 182 cm
        pick(R.id.rlayout_person_info_weight, 12, 5)       // 60.0 -> 72.5 kg
        pick(R.id.rlayout_person_info_birthday, -10, 3, 16) // last year-02-01 -> ten years earlier, 05-17
        info.finish()

        // A new process: nothing cached, the "me" tab reads what was saved.
        DemoCache::class.java.getDeclaredField("mPersonInfoBean").apply { isAccessible = true }.set(null, null)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SettingFragment.newInstance("", "")).commitNow()
        host.findViewById<View>(R.id.chb_setting_person_hide).performClick()
        fun text(id: Int) = host.findViewById<TextView>(id).text.toString()
        assertEquals("Kim", text(R.id.tv_setting_person_name))
        assertEquals("182", text(R.id.tv_setting_person_height))
        assertEquals("72.50", text(R.id.tv_setting_person_weight))
        // Starting from last year and turning ten rows back gives the current year minus 11.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 11).toString(), text(R.id.tv_setting_person_birthday))
    }

    @Test
    fun avatarFromThePhotoPickerIsKeptAfterARestart() {
        val info = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
        info.findViewById<View>(R.id.img_home_person_icon).performClick()
        val pick = shadowOf(info).nextStartedActivityForResult
        val avatar = Uri.parse("content://com.example.gallery/images/42")
        // An empty stream is registered for the URI so opening it succeeds; only the URI string is
        // checked afterwards.
        shadowOf(info.contentResolver).registerInputStream(avatar, ByteArrayInputStream(ByteArray(0)))
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(avatar))
        info.finish()

        DemoCache::class.java.getDeclaredField("mPersonInfoBean").apply { isAccessible = true }.set(null, null)
        // Read back through JsonUtil after the cache reset, so the URI must have been saved, not
        // only held in memory.
        assertEquals(avatar.toString(), JsonUtil.getInstance().getPersonInfoBean(info).headImageUri)
    }
}
