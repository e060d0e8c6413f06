/*
 * Runs the automatic upload of saved rides as a foreground data-sync service. onCreate enters the
 * foreground before any work starts. onStartCommand checks the StartUpload extra and
 * AutoUploadThirdFile's check, loads the stored rides, and starts a run with this service as its
 * listener. onUploadFileFinish clears that listener, resets the flag and stops the service. Every
 * path returns START_NOT_STICKY, so a service killed by the system is not restarted.
 */
package com.valdetra.smartmeter.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.impl.AutoUploadImpl
import com.valdetra.smartmeter.data.util.AutoUploadThirdFile
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.utils.LogUtil

/**
 * Foreground service started with StartUpload="true" once a ride is saved: when automatic upload
 * is on and an account is linked, AutoUploadThirdFile uploads every stored ride not yet uploaded;
 * the service stops itself when that run reports its end, or at once when there is nothing to do.
 */
class UploadFileToStravaService : Service(), AutoUploadImpl {

    /**
     * Set to true when a run starts and back to false only in onUploadFileFinish; while it is
     * true, a second start cannot begin a second run.
     */
    private var mUploading = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Enters the foreground before onStartCommand, which meets Android's rule that a service
        // started with startForegroundService must call startForeground promptly, even if it then
        // stops at once.
        startForegroundWithNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while a run is going on is left to that run.
        if (mUploading) return START_NOT_STICKY
        val upload = AutoUploadThirdFile.getInstance()
        // Both conditions must hold: the extra must be exactly the string "true" and
        // AutoUploadThirdFile's check must pass. A null intent fails the first condition.
        if ("true" == intent?.getStringExtra("StartUpload") && upload.startAutoUploadStravaCheck()) {
            val recordList = LoadRecordDataUtil.getInstance(applicationContext).parserDirectory(this)
            // A null or empty list falls through to stopSelf below, so the service never stays
            // alive with nothing to upload.
            if (!recordList.isNullOrEmpty()) {
                LogUtil.d(AutoUploadThirdFile.TAG, "----自动上传服务开始----" + recordList.size)
                mUploading = true
                // The listener is set before start, so the end of the run has this service to
                // report to.
                upload.setOnAutoUploadListener(this)
                upload.start(applicationContext, recordList)
                // Leaves the service running; only onUploadFileFinish stops it after this point.
                return START_NOT_STICKY
            }
        }
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onUploadFileFinish() {
        // Clearing the listener stops the AutoUploadThirdFile singleton from keeping a reference
        // to this service after it stops.
        AutoUploadThirdFile.getInstance().setOnAutoUploadListener(null)
        mUploading = false
        stopSelf()
    }

    private fun startForegroundWithNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8, and creating a channel that already
            // exists does nothing, so doing it on every onCreate does no harm.
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.uploading_datas), NotificationManager.IMPORTANCE_LOW)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val notification: Notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(getString(R.string.uploading_datas))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 this call takes a service type, and the type must be one declared
            // for this service in the manifest.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "com.valdetra.smartmeter.upload"
        /**
         * Using a fixed id means a later startForeground with the same id replaces the
         * notification instead of adding another.
         */
        const val NOTIFICATION_ID = 3
    }
}
