package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean

/**
 * Callback for token refreshes: a nullable Strava token result, a nullable training token result,
 * an error, and a completion signal.
 */
interface RefreshStravaTokenView {
    fun refreshTokenResult(stravaTokenBean: StravaTokenBean?)

    fun refreshPeaksTokenResult(trainingTokenBean: TrainingTokenBean?)

    fun onError()

    fun onRefreshComplete()
}
