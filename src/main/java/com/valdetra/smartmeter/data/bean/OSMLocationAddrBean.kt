package com.valdetra.smartmeter.data.bean

/**
 * The address parts of an OpenStreetMap reverse geocoding result; a part the answer lacks stays
 * null.
 */
class OSMLocationAddrBean {

    var state: String? = null

    var city: String? = null

    var suburb: String? = null

    var quarter: String? = null

    var road: String? = null

}
