/*
 * Result object for deauthorize calls, holding one nullable access_token string.
 */
package com.valdetra.smartmeter.okhttp.bean

class deauthorizeStravaResult {

    var access_token:String? = null
}
