/*
 * Shows one progress notification for a transfer on a silent channel. initNotify must run first:
 * it creates the channel and the NotificationManager and keeps a builder. setNotifyProgress and
 * setNotifyComplete then update that builder and post it again, and cancelDisplayLoadDataNotify
 * removes it. Before initNotify the update methods do nothing, because the builder is still null.
 */
package com.valdetra.smartmeter.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.valdetra.smartmeter.R

public class NotifyProgressUtil {


    var mNotifyChannelId = "Download_Upload" //渠道id
    private var notificationManager: NotificationManager? = null
    var builder: NotificationCompat.Builder? = null
    /**
     * Every post and the cancel use this id, so each update replaces the previous notification
     * instead of adding a new one.
     */
    var downloadMESSAGEID = 10 //消息id


    /**
     * 初始化消息通知
     */
    fun initNotify(context: Context, title: String, contentTip: String) {
        createDownloadNotificationChannel(context)
        builder = NotificationCompat.Builder(
                context, mNotifyChannelId
        )
        // Auto-cancel is off so the notification stays when tapped, and only-alert-once stops
        // repeated progress updates from alerting again.
        builder!!.setSmallIcon(R.mipmap.icon_logo_smal)
                .setContentTitle(title)
                .setContentText(contentTip)
                .setContentIntent(null)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
    }

    /**
     * 下载任务的下载进度更新到通知栏
     *
     * @param mPprogress
     */
    fun setNotifyProgress(
            tip: String,
            mPprogress: Int,
            maxPro: Int, totalTime: Long
    ) {
        if (builder != null) {
            // Percent of maxPro plus one, capped at 100: 50 of 200 gives 25 + 1 = 26, 200 of 200
            // gives 101, capped to 100, and 0 gives 1.
            var progress = (mPprogress.toFloat() / maxPro * 100).toInt() + 1
            if (progress > 100) progress = 100
            val strSpendTime: String
            if (totalTime > 0) {
                strSpendTime =
                        "耗时：" + FormatUtil.format(
                                totalTime / 1000 / 60f
                        ) + "分钟"
            }
            LogUtil.e("http", "----更新通知进度：$mPprogress")
            // The bar uses the raw counts, so at 0 of 200 the bar is empty while the text already
            // shows 1%.
            builder!!.setProgress(
                    maxPro, mPprogress, false
            )
            builder!!.setContentText("$tip $progress%")
            if (notificationManager != null) {
                notificationManager!!.notify(
                        downloadMESSAGEID, builder!!.build()
                )
            }
        }
    }

    /**
     * 下载完成
     */
    fun setNotifyComplete(tip: String, totalTime: Long) {
        if (builder != null) {
            val strSpendTime: String
            if (totalTime > 0) {
                strSpendTime =
                        "耗时：" + FormatUtil.format(
                                totalTime / 1000 / 60f
                        ) + "分钟"
            }
            // Only the text changes; the progress bar keeps the last value given to setProgress.
            builder!!.setContentText(tip.toString() + "")
            if (notificationManager != null) {
                notificationManager!!.notify(
                        downloadMESSAGEID, builder!!.build()
                )
            }
        }
    }

    /**
     * 创建Download消息渠道
     *
     * @param context
     */
    private fun createDownloadNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Channels exist only from Android 8 (O); the sound is cleared so updates post
            // silently, and calling this again with the same id does not add a second channel.
            val channel = NotificationChannel(
                    mNotifyChannelId,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            )
            //关闭通知提示音
            channel.setSound(null, null)
            notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager!!.createNotificationChannel(channel)
        }
    }

    /**
     * 清除通知栏消息
     */
    fun cancelDisplayLoadDataNotify() {
        notificationManager?.cancel(downloadMESSAGEID)
    }

}
