/*
 * Handles the OSM reverse-geocode reply for the ride's start point by writing the state followed
 * by the city into the activity's tvTDetailTime view on the UI thread. A missing state or city
 * becomes an empty string. A null reply or null address leaves the text unchanged, and the error
 * and completion callbacks do nothing.
 */
package com.valdetra.smartmeter.data.ui

import com.valdetra.smartmeter.data.bean.OSMReLocationBean
import com.valdetra.smartmeter.okhttp.impl.OSMRequestLocationView

internal class OsmStartAddressCallback(activity: DataDetailInfoActivity) : OSMRequestLocationView {
    private val activity: DataDetailInfoActivity

    init {
        this.activity = activity
    }

    override fun OnRequestOSMLocationView(osmLocationBean: OSMReLocationBean?, type: Int) {
        if (osmLocationBean != null) {
            activity.runOnUiThread(Runnable {
                val osmAddressBean = osmLocationBean.address
                if (osmAddressBean != null) {
                    val address = (osmAddressBean.state ?: "") + (osmAddressBean.city ?: "")
                    // This runs inside the outer UI-thread runnable, so runOnUiThread executes it
                    // right away instead of queuing it.
                    activity.runOnUiThread(Runnable { activity.tvTDetailTime.setText(address) })
                }
            })
        }
    }

    override fun onError() {
    }

    override fun onComplete() {
    }
}
