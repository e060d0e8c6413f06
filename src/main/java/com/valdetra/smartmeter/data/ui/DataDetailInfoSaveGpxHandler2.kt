/*
 * Receives the result of saving a GPX file for DataDetailInfoActivity. It stores the path first,
 * then hides the loading state on the UI thread and does one of three things. It uploads if asked,
 * otherwise shares the file if asked, otherwise shows a toast when the save succeeded with a
 * non-empty path.
 */
package com.valdetra.smartmeter.data.ui

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.impl.OnSaveGpxFileHandler
import com.valdetra.smartmeter.data.util.ShareFile
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.Utils

internal class DataDetailInfoSaveGpxHandler2(activity: DataDetailInfoActivity, isNeedUpload: Boolean, isNeedShare: Boolean) : OnSaveGpxFileHandler {
    private val activity: DataDetailInfoActivity
    private val isNeedShare: Boolean
    private val isNeedUpload: Boolean

    init {
        this.activity = activity
        this.isNeedUpload = isNeedUpload
        this.isNeedShare = isNeedShare
    }

    override fun onSavedGPXEnd(savedResult: Boolean, filePath: String?) {
        LogUtil.e("---保存GPX文件结果：" + savedResult + "----filePath：" + filePath)
        // Called before switching threads, so the activity holds the path even if the UI work runs
        // later.
        activity.saveGPxFilePath(filePath)
        activity.runOnUiThread(Runnable {
            activity.hideLoading()
            if (isNeedUpload) {
                activity.uploadGpxFile()
            } else if (isNeedShare) {
                ShareFile.shareGPXFile(activity.mContext, filePath)
            } else if (savedResult && !StringUtils.isEmpty(filePath)) {
                Utils.showToast(activity.getString(R.string.saved_gpx_success))
            }
        })
    }
}
