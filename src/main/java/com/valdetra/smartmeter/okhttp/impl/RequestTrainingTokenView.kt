/*
 * Callback for training token work: a token result, a deauthorize result reusing
 * deauthorizeStravaResult, request completion, deauthorize completion, and an error.
 */
package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean
import com.valdetra.smartmeter.okhttp.bean.deauthorizeStravaResult

interface RequestTrainingTokenView {
    fun requestTrainingPeaksTokenResult(trainingTokenBean: TrainingTokenBean)

    fun deauthorizeTrainingPeak(result: deauthorizeStravaResult)

    fun onRequestComplete()

    fun onDeauthorizeStravaComplete()

    fun onError()
}
