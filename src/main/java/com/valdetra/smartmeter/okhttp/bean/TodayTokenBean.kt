/*
 * Gson fills these properties by their JSON names; expires_in keeps 0 when the reply lacks it.
 */
package com.valdetra.smartmeter.okhttp.bean

/**
 * Today's Plan token reply.
 */
class TodayTokenBean {

    var access_token: String? = null

    var refresh_token: String? = null

    var expires_in: Long = 0
}
