/*
 * Gson fills both properties; completed reads false and status null when the reply lacks them.
 */
package com.valdetra.smartmeter.okhttp.bean

/**
 * State of a TrainingPeaks file upload; status is only final once completed is true.
 */
class TrainingUploadStateBean {

    var completed: Boolean = false

    var status: String? = null
}
