/*
 * Starts or controls background services by sending Intents with string or Boolean extras, and the
 * extras decide which action is taken. After a BLE connection, the device must pass both DemoCache
 * checks before ReceiverBleDataService is started. Stop requests and GPS requests go to the same
 * service with different extras, while uploads go to UploadFileToStravaService. Every method
 * returns silently when the context is null.
 */
package com.valdetra.smartmeter.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.service.ReceiverBleDataService
import com.valdetra.smartmeter.service.UploadFileToStravaService

class ReceiBleServiceUtil {

    companion object {

        /**
         * 建立连接后，  开启后台后台服务进行接收数据处理。
         */
        fun startNotifyServiceAfterConnected(context: Context?, device: BleDevice) {
            LogUtil.e("=================-启动监听数据传输的服务--============================")
            // 仅处理已在设备列表中的马表。
            if (!DemoCache.isMaBiaoDevice(device)) return
            if (!DemoCache.isInDeviceList(device)) return
            LogUtil.e("=================-启动监听数据传输的服务--=======OK=====================")
            // Passes type 0 to the private overload, which starts the data service.
            startNotifyServiceAfterConnected(context, 0)
        }

        /**
         * 启动后台服务获取GATT通知数据。
         * type: 数据分类。 0：马表
         */
        private fun startNotifyServiceAfterConnected(context: Context?, type: Int) {
            context ?: return
            // Only type 0 is handled, and any other type does nothing.
            if (type == 0) {
                val it = Intent(context, ReceiverBleDataService::class.java)
                // The flag is sent as the String "true", not as a Boolean.
                it.putExtra("StartObserviceNotify", "true")
                context.startService(it)
            }
        }

        /**
         * 停止notify服务。
         */
        fun stopNotifyService(context: Context?) {
            context ?: return
            val it = Intent(context, ReceiverBleDataService::class.java)
            it.putExtra("StopNotify", "true")
            // Stopping is requested with startService and a stop extra, so the request reaches the
            // running service's onStartCommand rather than ending it through stopService.
            context.startService(it)
        }

        /**
         * 开始上传服务。
         */
        fun startAutoUploadService(context: Context?) {
            context ?: return
            Log.d("AutoUpload", "开启自动上传服务, startService")
            val it = Intent(context, UploadFileToStravaService::class.java)
            it.putExtra("StartUpload", "true")
            // On API 26 and above a background start needs startForegroundService, and the service
            // must then call startForeground within Android's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(it)
            } else {
                context.startService(it)
            }

        }

        /**
         * 开始请求GPS数据传输给设备。
         */
        fun startRequestGpsLocationToSifi(context: Context?) {
            context ?: return
            val it = Intent(context, ReceiverBleDataService::class.java)
            // A Boolean extra is used here: true starts the GPS feed, and
            // stopRequestGpsLocationToSifi sends false to the same service.
            it.putExtra("RequestGPSInfoToSifi", true)
            context.startService(it)
        }

        /**
         * 停止传输。
         */
        fun stopRequestGpsLocationToSifi(context: Context?) {
            context ?: return
            val it = Intent(context, ReceiverBleDataService::class.java)
            it.putExtra("RequestGPSInfoToSifi", false)
            context.startService(it)
        }
    }
}
