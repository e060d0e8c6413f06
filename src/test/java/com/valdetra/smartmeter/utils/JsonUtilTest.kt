/*
 * Checks JsonUtil's saved-device list after saving two meters and removing one: the other must
 * remain with its name, MAC and manufacturer type.
 */
package com.valdetra.smartmeter.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JsonUtilTest {

    @Test
    fun savedDevicesSurviveSavingTwoAndRemovingOne() {
        val context = RuntimeEnvironment.getApplication()
        val json = JsonUtil.getInstance()
        json.saveDeviceName(context, "Meter A", "0x1816", "AA:BB:CC:00:00:01", "BCM401")
        json.saveDeviceName(context, "Meter B", "0x1816", "AA:BB:CC:00:00:02", "BCM402")
        // The MAC is given in lower case though Meter A was saved in upper case, and the test
        // still expects Meter A to be removed.
        json.removeDevice(context, "Meter A", "aa:bb:cc:00:00:01")

        val devices = json.getSavedDevices(context)
        assertEquals(1, devices.size)
        assertEquals("Meter B", devices[0].deviceName)
        assertEquals("AA:BB:CC:00:00:02", devices[0].deviceMac)
        assertEquals("BCM402", devices[0].logoManufactureType)
    }
}
