/*
 * Callback for loading upload data: a start signal, one UploadBinBean result, and completion.
 */
package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.ota.bean.UploadBinBean

interface RequestUploadDataView {
    fun onStartLoad()

    fun onLoadUploadData(uploadBinBean: UploadBinBean)

    fun onLoadComplete()
}
