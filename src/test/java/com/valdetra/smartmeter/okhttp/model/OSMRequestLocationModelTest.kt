/*
 * Tests the reverse-geocoding model against a local StandInServer. The system property points
 * RetrofitClient at the server, and two places are registered on it. The model is then asked about
 * a point near the first place. The test polls and idles the main looper until the callback
 * delivers a reply, then checks that reply and the single request the server logged.
 */
package com.valdetra.smartmeter.okhttp.model

import android.os.Looper
import com.valdetra.smartmeter.data.bean.OSMReLocationBean
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.okhttp.impl.OSMRequestLocationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class OSMRequestLocationModelTest {
    private val server = StandInServer()

    @After
    fun tearDown() {
        // Cleared after each test so that later tests no longer reach this server once it is
        // stopped.
        System.clearProperty(RetrofitClient.SERVER_PROPERTY)
        server.stop()
    }

    @Test
    fun namesTheNearestPlaceThroughTheStandInGeocoder() {
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.start())
        server.addPlace(48.14, 11.58, "Bavaria", "Munich", null, null, "Marienplatz")
        server.addPlace(52.52, 13.40, "Berlin", "Berlin", "Mitte", null, null)
        // Written by the callback and read by the polling loop.
        var got: OSMReLocationBean? = null
        var gotType = -1
        OSMRequestLocationModel(object : OSMRequestLocationView {
            override fun OnRequestOSMLocationView(osmLocationBean: OSMReLocationBean?, type: Int) {
                got = osmLocationBean
                gotType = type
            }
            override fun onError() {}
            override fun onComplete() {}
        }).requestOSMLocation(48.2, 11.5, 7)

        // Polls for up to 5 s, idling the main looper every 20 ms so that callbacks posted there
        // can run.
        val deadline = System.currentTimeMillis() + 5000
        while (got == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // (48.2, 11.5) lies far nearer (48.14, 11.58) than (52.52, 13.40), so the city and state
        // come from the first place.
        assertEquals("Munich", got?.address?.city)
        assertEquals("Bavaria", got?.address?.state)
        // The type passed to requestOSMLocation comes back unchanged in the callback.
        assertEquals(7, gotType)
        val request = server.requests().single()
        assertEquals("/reverse", request.path)
        // The latitude is sent as asked, not the registered place's 48.14.
        assertEquals("48.2", request.param("lat"))
        assertEquals("json", request.param("format"))
    }
}
