package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.okhttp.bean.TrainingUploadStateBean

/**
 * Callback for training file uploads: completion, a nullable upload result string, a checked
 * upload state, and an error.
 */
interface UploadTrainingFileView {
    fun onCompleted()

    fun uploadTrainingPeaksFileResult(value: String?)

    fun checkUploadTrainingFileStateResult(uploadStateBean: TrainingUploadStateBean?)

    fun onError()
}
