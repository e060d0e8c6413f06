package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.okhttp.bean.StravaUploadResultBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean

/**
 * Callback for Strava file uploads: completion with the uploaded record, an error, an upload state
 * result, and a checked upload state result.
 */
interface UploadStravaFileView {
    fun onUploadComplete(bean: CycleRecordListBean?)
    fun onError()

    fun onUploadStateResult(result: StravaUploadResultBean?)

    fun onCheckUploadStateResult(result: StravaUploadResultBean?)

}
