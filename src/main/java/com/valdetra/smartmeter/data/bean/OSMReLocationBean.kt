/*
 * Holds a reverse-geocoding result, with coordinates kept as strings and a nested address object.
 */
package com.valdetra.smartmeter.data.bean

/**
 * OpenStreetMap 逆地理编码结果
 */
class OSMReLocationBean {
    var osm_id:String? = null

    var osm_type:String? = null

    var lat:String? = null

    var lon:String? = null

    var display_name:String? = null

    var address:OSMLocationAddrBean? = null

}
