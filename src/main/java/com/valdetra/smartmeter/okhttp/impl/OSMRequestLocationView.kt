/*
 * Callback for an OSM location request: a nullable result with a type code, an error, and
 * completion.
 */
package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.data.bean.OSMReLocationBean

interface OSMRequestLocationView {
    fun OnRequestOSMLocationView(osmLocationBean: OSMReLocationBean?, type: Int)

    fun onError()

    fun onComplete()
}
