package com.valdetra.smartmeter.setting.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.valdetra.smartmeter.MeterLink
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.utils.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.meter.Meter

@RunWith(RobolectricTestRunner::class)
class TableCodeSettingActivityTest {

    @Test
    fun showsTheMetersVersionsBatteryAndWheelSize() {
        val app = MeterLink.setUp()
        val meter = Meter().apply { battery = 64; wheelSize = 2150; hardware[3] = "2.1"; hardware[5] = "2.4.7" }
        MeterLink.connect(app, meter)
        // opened for the saved meter, as the home screen's gear opens it
        val intent = Intent(app, TableCodeSettingActivity::class.java)
            .putExtra("DeviceSavedBean", JsonUtil.getInstance().getSavedDevices(app).single())
        val screen = Robolectric.buildActivity(TableCodeSettingActivity::class.java, intent).setup().get()
        val firmware = screen.findViewById<TextView>(R.id.tv_table_code_firmware_version)
        val software = screen.findViewById<TextView>(R.id.tv_table_code_software_version)
        val battery = screen.findViewById<TextView>(R.id.tv_table_code_set_battery_value)
        // Versions and battery arrive in separate notifications, so the test waits for both the
        // software text and the % suffix.
        MeterLink.runUntil(10) { software.text.isNotEmpty() && battery.text.endsWith("%") }

        assertEquals("v2.1", firmware.text.toString())
        assertEquals("v2.4.7", software.text.toString())
        assertEquals("64%", battery.text.toString())
        assertEquals("BKV200", screen.findViewById<TextView>(R.id.tv_table_code_firmware_unittype).text.toString())

        screen.findViewById<View>(R.id.tv_table_code_sensor_set).performClick()
        // Built from the intent the screen started, so the extras that screen passes reach the
        // wheel screen.
        val wheel = Robolectric.buildActivity(SensorSetWheelActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        wheel.findViewById<View>(R.id.switch_sensor_set_wheel).performClick()
        val value = wheel.findViewById<TextView>(R.id.tv_sensor_set_wheel_value)
        MeterLink.runUntil(5) { value.text.toString() == "2150mm" }
        assertEquals("2150mm", value.text.toString())
    }
}
