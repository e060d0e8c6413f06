/*
 * Relays DownloadUtil events to a TableCodeSettingActivity, driving its progress notification and
 * wave-ball dialog. Notification calls are made directly, while dialog and toast changes are
 * posted through runOnUiThread. On success the saved path goes to askUploadNow. On failure the
 * dialog and notification are cleared and an error toast is shown.
 */
package com.valdetra.smartmeter.setting.ui

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.utils.DownloadUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.Utils

class TableCodeDownloadListener(private val activity: TableCodeSettingActivity):DownloadUtil.OnDownloadListener{
    override fun onDownloadSuccess(path: String?) {
        LogUtil.e("http", "----下载成功，保存路径为：$path")

        //发送通知
        activity.mNotifyProgressUtil.setNotifyComplete(activity.getString(R.string.download_complete), -1)
        activity.mNotifyProgressUtil.cancelDisplayLoadDataNotify()

        //更新UI
        activity.runOnUiThread {
            activity.dismissWaveBallDialog()
            // A null path closes the dialog without offering an upload.
            path?.let { activity.askUploadNow(it,0) }
        }
    }

    override fun onDownloading(mPprogress: Int) {
        LogUtil.e("http", "----下载进度：$mPprogress")

        //发送通知
        activity.mNotifyProgressUtil.setNotifyProgress(activity.mContext.getString(R.string.download), mPprogress, 100, -1)

        //更新UI
        if (System.currentTimeMillis() - activity.mRefreshWaveBallProTime > 500 || mPprogress >= 99) {
            // Redraws run only after more than 500 ms since the last one, except that progress of
            // 99 or more always redraws. The timestamp is stored on the activity.
            activity.mRefreshWaveBallProTime = System.currentTimeMillis()
            activity.runOnUiThread {
                activity.displayWaveBallLoading(mPprogress)
            }
        }
    }

    override fun onDownloadFailed(e: String?) {
        LogUtil.e("http", "--下载出错：--$e")

        activity.runOnUiThread {
            activity.dismissWaveBallDialog()
            activity.mNotifyProgressUtil.cancelDisplayLoadDataNotify()
            Utils.showToast(activity.getString(R.string.download_error))
        }
    }

}
