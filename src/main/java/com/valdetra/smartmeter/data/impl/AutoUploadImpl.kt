package com.valdetra.smartmeter.data.impl

/**
 * 自动上传
 *
 *
 */
interface AutoUploadImpl {
    /**
     * 上传文件结束
     */
    fun onUploadFileFinish()
}
