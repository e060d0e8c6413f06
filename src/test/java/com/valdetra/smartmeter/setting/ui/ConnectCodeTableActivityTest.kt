package com.valdetra.smartmeter.setting.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.MeterLink
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.utils.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.meter.Meter

@RunWith(RobolectricTestRunner::class)
class ConnectCodeTableActivityTest {

    @Test
    fun newMeterIsPairedWithTheCodeItShowsAndSaved() {
        val app = MeterLink.setUp()
        val meter = Meter().apply { advertise() }
        // The extra is built by hand here instead of through ConnectCodeTableActivity.start.
        val intent = Intent(app, ConnectCodeTableActivity::class.java).putExtra("DeviceType", 0)
        val screen = Robolectric.buildActivity(ConnectCodeTableActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_connect_codes)
        // Exactly one row is expected, for the single advertising meter.
        assertTrue(MeterLink.runUntil { list.childCount == 1 })

        list.getChildAt(0).performClick()
        // Both must hold: the meter shows a code and the dialog asking for it is open.
        assertTrue(MeterLink.runUntil { meter.shownCode != null && ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        // The code the meter itself shows is typed in, so the pairing can only succeed by
        // round-tripping it.
        dialog.findViewById<EditText>(R.id.etv_dialog_ask_code).setText(meter.shownCode)
        dialog.findViewById<View>(R.id.btn_dialog_ask_sure).performClick()
        MeterLink.runUntil { meter.paired }

        assertTrue(meter.paired)
        // The last command the meter received with code 0x91 must carry 1 in its first byte.
        assertEquals(1, meter.commands(0x91).last().u8(0))
        assertEquals(meter.mac, JsonUtil.getInstance().getSavedDevices(app).single().deviceMac)
        assertTrue(PreferenceBleConed.isFirstConnectedMaBiao(app, meter.mac))
        assertEquals(meter.name, PreferenceBleConed.getDeviceName(app, meter.mac))
        // After saving, the screen finishes on its own.
        assertTrue(screen.isFinishing)
    }
}
