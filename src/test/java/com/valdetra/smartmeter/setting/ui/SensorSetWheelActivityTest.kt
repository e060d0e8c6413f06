package com.valdetra.smartmeter.setting.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.preference.PreferencesOtherInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.meter.Meter

@RunWith(RobolectricTestRunner::class)
class SensorSetWheelActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun editedWheelSizeIsSavedAndReachesTheMeter() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The meter is linked through the BLE library itself, as the connect service would link it.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {}
            override fun onScanFinished(scanResultList: List<BleDevice>) {}
            override fun onScanning(bleDevice: BleDevice) {
                BleManager.getInstance().cancelScan()
                BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {
                    override fun onStartConnect() {}
                    override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {}
                    override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {}
                    override fun onDisConnected(a: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {}
                })
            }
        })
        idle()
        val meter = Meter().apply { advertise() }
        repeat(50) { if (DemoCache.maBiaoDevice == null) { Thread.sleep(20); idle() } }
        assertNotNull(DemoCache.maBiaoDevice)

        val screen = Robolectric.buildActivity(SensorSetWheelActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.switch_sensor_set_wheel).performClick()
        screen.findViewById<View>(R.id.img_sensor_set_wheel_edit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etv_dialog_edit_value).setText("2100")
        dialog.findViewById<View>(R.id.btn_edit_value_sure).performClick()
        repeat(50) { if (meter.wheelSize != 2100) { Thread.sleep(20); idle() } }

        assertEquals(2100, meter.wheelSize)
        assertEquals("2100", PreferencesOtherInfo.getValueByKey(app, "SensorWheelValue"))
        assertEquals("2100mm", screen.findViewById<TextView>(R.id.tv_sensor_set_wheel_value).text.toString())
    }
}
