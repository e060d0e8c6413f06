/*
 * Each property starts as null and stays so until set, so readers must check before use.
 */
package com.valdetra.smartmeter.data.bean

/**
 * The address parts of an OpenStreetMap reverse lookup; any of them may be missing.
 */
class OSMLocationAddrBean {

    var state: String? = null

    var city: String? = null

    var suburb: String? = null

    var quarter: String? = null

    var road: String? = null
}
