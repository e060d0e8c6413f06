package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean
import com.valdetra.smartmeter.okhttp.bean.deauthorizeStravaResult

/**
 * Callback for Strava token work: a token result, an error carrying an integer type, request
 * completion, a deauthorize result, and completion of deauthorization.
 */
interface RequestStravaToken {

    fun requestTokenResult(stravaTokenBean: StravaTokenBean)

    fun onRequestStravaError(errorType: Int)

    fun onRequestComplete()

    fun deauthorizeStrava(result: deauthorizeStravaResult)

    fun onDeauthorizeStravaComplete()
}
