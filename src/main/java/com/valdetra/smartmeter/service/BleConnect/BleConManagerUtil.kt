/*
 * Records the outcome of a Bluetooth LE connection and reacts to it. On success it sends a pairing
 * result, persists the device and notifies observers, then stops the scan service and starts the
 * notify service. On failure it sends a different pairing result, disconnects and erases the
 * stored device. It also starts the foreground scan service, which BleConnectManager calls again
 * after a disconnect. Device records live in two stores, PreferenceBleConed and JsonUtil's file,
 * and the code writes and clears them together.
 */
package com.valdetra.smartmeter.service.BleConnect

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler

import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.service.FindBleService
import com.valdetra.smartmeter.utils.JsonUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.ReceiBleServiceUtil
import com.valdetra.smartmeter.utils.StringUtils

class BleConManagerUtil {

    companion object {
        /**
         * 开启前台服务，扫描Ble设备
         */
        fun startScan(mContext: Context) {
            // The application context keeps the intent from holding an Activity; the string extra
            // "true" tells FindBleService that scanning is restarting in the background.
            val intent = Intent(mContext.applicationContext, FindBleService::class.java)
            intent.putExtra("RestartScanInBackground", "true")
            // From Android O onward a service started while the app is in the background must be
            // started with startForegroundService, so older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent)
            } else {
                mContext.startService(intent)
            }
        }

        /**
         * 停止扫描服务
         * 前提条件：当前已连接好蓝牙设备
         */
        fun stopFindBleService(mContext: Context) {
            val maBiaoDevice = DemoCache.getMaBiaoDevice()
            // The service is stopped only when the cached device is non-null and connected, so
            // calling this while the link is down leaves scanning running.
            if (maBiaoDevice != null && BleManager.getInstance().isConnected(maBiaoDevice)) {
                mContext.stopService(Intent(mContext, FindBleService::class.java))
            }
        }

        /**
         * Success sends the delayed pairing command and saves the device. Failure sends the cancel
         * result, disconnects and deletes anything stored for that mac, so a failed device is not
         * reconnected from saved data.
         */
        fun sendConnectResult(mContext: Context, bleDevice: BleDevice, success: Boolean) {
            if (success) {   // 通知解码表：配对（连接）成功
                LogUtil.e("--------sendConnectResult------success---------")
                sendConnectCmdToSifiOnly(mContext, bleDevice)
                saveMaBiaoDataAndNotify(mContext, bleDevice)
            } else {// 连接失败；通知解码表：配对（连接）失败，删除已保存设备
                LogUtil.e("--------sendConnectResult------fail---------")
                sendDisconnectCmdToSifi(mContext, bleDevice)
                removeSavedDeviceInfo(mContext, bleDevice.name, bleDevice.mac)
            }
        }

        /**   连接设备成功之后，通知解码表配对
         * 发送配对结果给解码表
         *
         * @param bleDevice 连接成功的设备
         */
        fun sendConnectCmdToSifiOnly(
            mContext: Context,
            bleDevice: BleDevice,
        ) {
            NumberUtil.getRandom4No()
            // Handler() binds to the calling thread's Looper, so the pairing result goes out 1000
            // ms later on that thread rather than at once.
            Handler().postDelayed(
                {
                    sendConnectSuccessCmd(mContext, bleDevice)
                },
                1000,
            )
        }

        /** 发送取消配对结果给解码表，然后断开连接
         *
         */
        private fun sendDisconnectCmdToSifi(mContext: Context, bleDevice: BleDevice) {
            // Result code 2 is the one sent on failure or cancel; sendConnectSuccessCmd sends 1.
            // The message is sent before disconnect so it can still go over the open link.
            SendCallMsgToSifi.getInstance().sendPairingResultToSifi(mContext, bleDevice, 2)
            // 主动断开蓝牙连接
            LogUtil.e("upgrade", "通知码表取消连接后，再断开该bleDevice的连接")
            BleManager.getInstance().disconnect(bleDevice)
        }

        /**
         * 发送取消连接事件 然后主动断开蓝牙设备
         */
        fun autoDisconnect(mContext: Context, bleDevice: BleDevice) {
            // 保存手动断开标记位
            PreferenceBleConed.saveActiveDisconnectDevice(mContext, bleDevice.mac, true)
            // The active-disconnect flag is saved before the link drops, so it is already stored
            // when the disconnect is handled.
            sendDisconnectCmdToSifi(mContext, bleDevice)
        }

        /**
         * 连接非验证码表成功后，保存设备并通知
         */
        fun sendConnectSuccessWidthNoCode(mContext: Context, bleDevice: BleDevice) {
            LogUtil.e("--------sendConnectSuccessWidthNoCode---------------")
            // Unlike sendConnectResult, this path sends no pairing command and only saves the
            // device and notifies.
            saveMaBiaoDataAndNotify(mContext, bleDevice)
        }

        /**
         * 连接验证码表成功后 通知解码表
         */
        fun sendConnectSuccessCmd(mContext: Context, bleDevice: BleDevice) {
            SendCallMsgToSifi.getInstance().sendPairingResultToSifi(mContext, bleDevice, 1)
        }

        /**
         * 保存支持的马表并通知（更新界面）
         *
         * @param bleDevice 被保存的马表
         */
        private fun saveMaBiaoDataAndNotify(mContext: Context, bleDevice: BleDevice) {
            // 保存设备到SharedPreferences中
            PreferenceBleConed.saveBleDeviceName(mContext, bleDevice.mac, bleDevice.name)
            // The mac is the key for both the name and the active-disconnect entry, so a reconnect
            // to the same mac overwrites them.
            PreferenceBleConed.saveBleDeviceMac(mContext, bleDevice.mac)
            // 保存主动断开连接信息
            PreferenceBleConed.saveActiveDisconnectDevice(mContext, bleDevice.mac, false)
            // Only devices accepted by DemoCache.isMaBiaoDevice are written to the JSON file
            // together with their type and manufacturer value; other devices are kept in
            // preferences only.
            if (DemoCache.isMaBiaoDevice(bleDevice)) {
                // 保存蓝牙设备的name和mac到本地文件
                JsonUtil.getInstance().saveDeviceName(
                    mContext,
                    bleDevice.name,
                    bleDevice.deviceType,
                    bleDevice.mac,
                    DemoCache.getManufacturerValue(bleDevice),
                )
            }
            LogUtil.e("--------ObserverManager.getInstance().notifyAddObserver(bleDevice)---------------")
            // 此时连接成功，将此设备传递给各观察者
            ObserverManager.getInstance().notifyAddObserver(bleDevice)
            // 停止扫描服务
            stopFindBleService(mContext)

            // The notify service starts last, after observers know of the device and the scan
            // service has been asked to stop.
            if (DemoCache.isMaBiaoDevice(bleDevice)) {
                // 连接成功后，开启通知服务
                ReceiBleServiceUtil.startNotifyServiceAfterConnected(mContext, bleDevice)
            }
        }

        /**
         * 连接失败时，删除本地保存的设备信息
         * @param deviceName
         * @param deviceMac
         */
        fun removeSavedDeviceInfo(mContext: Context, deviceName: String?, deviceMac: String?) {
            // A null or empty mac skips every removal, because both stores are keyed by mac; a
            // null deviceName is still passed to JsonUtil.
            if (!StringUtils.isEmpty(deviceMac)) {
                LogUtil.e("------removeSavedDeviceInfo-----删除保存的马鞍包信息---")
                // 删除本地PreferenceBleConed保存的name和mac
                PreferenceBleConed.forgetDeviceName(mContext, deviceMac)
                PreferenceBleConed.forgetDeviceMac(mContext, deviceMac)
                // 删除本地json文件中对应的name和mac
                JsonUtil.getInstance().removeDevice(mContext, deviceName, deviceMac)
            }
        }
    }
}
