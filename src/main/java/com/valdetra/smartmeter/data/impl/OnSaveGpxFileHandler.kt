package com.valdetra.smartmeter.data.impl

/**
 * 保存gpx
 *
 * 
 */
interface OnSaveGpxFileHandler {

    /**
     *
     * @param savedResult 保存结果
     * @param filePath 文件路径
     */
    fun onSavedGPXEnd(savedResult: Boolean, filePath: String?)
}
