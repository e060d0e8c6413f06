/*
 * Checks under Robolectric that a wheel size edited on the sensor wheel screen is saved to
 * preferences, reaches a connected meter and is shown with an mm suffix. The test acts as a user
 * would: it turns the switch on, opens the edit dialog, types a value and confirms.
 */
package com.valdetra.smartmeter.setting.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valdetra.smartmeter.MeterLink
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.preference.PreferencesOtherInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.meter.Meter

@RunWith(RobolectricTestRunner::class)
class SensorSetWheelActivityTest {

    @Test
    fun editedWheelSizeIsSavedAndReachesTheMeter() {
        val app = MeterLink.setUp()
        val meter = Meter()
        MeterLink.connect(app, meter)

        val screen = Robolectric.buildActivity(SensorSetWheelActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.switch_sensor_set_wheel).performClick()
        screen.findViewById<View>(R.id.img_sensor_set_wheel_edit).performClick()
        // The edit dialog is the latest one shown, so it is fetched right after the click that
        // opened it.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etv_dialog_edit_value).setText("2100")
        dialog.findViewById<View>(R.id.btn_edit_value_sure).performClick()
        MeterLink.runUntil(5) { meter.wheelSize == 2100 }

        assertEquals(2100, meter.wheelSize)
        // The preference holds text, so its value is compared with the string "2100" rather than a
        // number.
        assertEquals("2100", PreferencesOtherInfo.getValueByKey(app, "SensorWheelValue"))
        assertEquals("2100mm", screen.findViewById<TextView>(R.id.tv_sensor_set_wheel_value).text.toString())
    }
}
