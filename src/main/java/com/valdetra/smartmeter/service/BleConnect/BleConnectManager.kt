/*
 * Runs one GATT connection at a time through FastBle's BleManager and forwards its events to a
 * caller's BleConnectCallback. A companion-level flag and device field gate new connects, and they
 * are cleared on failure, on success and on disconnect. After a successful connect it requests a
 * larger MTU and a preferred PHY, then reports success 2.5 s later. On disconnect it resets cached
 * manufacturer state, notifies observers, stops the notify service and restarts scanning through
 * BleConManagerUtil after 0.8 s. Connection-priority helpers act on whatever device DemoCache
 * reports.
 */
package com.valdetra.smartmeter.service.BleConnect

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Handler

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.ReceiBleServiceUtil
import com.valdetra.smartmeter.utils.Utils

/**
 * Holds connection state in its companion object, so every caller shares it.
 */
class BleConnectManager {

    companion object {
        /**
         * Set when a connect starts and cleared by each GATT outcome; while true, connectBleDevice
         * refuses every new request.
         */
        var isHadDeviceConnecting = false // 当前存在正在连接的设备 true表示已有连接
        /**
         * The device of the connect in progress; null when no connect is pending. It is also used
         * in the log line when a request is refused.
         */
        var connectingBleDevice: BleDevice? = null

        /**
         * 开始连接 加了Synchronized表示线程锁, 保证线程安全
         *
         * @param bleDevice BleDevice
         * @param callback  BleConnectCallback
         */
        @Synchronized
        fun connectBleDevice(
            mContext: Context,
            bleDevice: BleDevice,
            callback: BleConnectCallback?,
        ) {
            // 蓝牙适配器此时没有建立连接(状态)；connectingBleDevice 为null, 允许连接
            if (!isHadDeviceConnecting && connectingBleDevice == null) {
                LogUtil.e("-!!!!!!!!!!------连接的设备为：-------" + bleDevice.mac + "   " + bleDevice.key)
                LogUtil.e(
                    "FastBle",
                    "--!!!!!!!!!-----连接的设备为：-------" + bleDevice.mac + "   " + bleDevice.key,
                )
                // Both gate fields are set before BleManager.connect is called, so a second call
                // that waits on the lock sees them and is refused.
                isHadDeviceConnecting = true
                connectingBleDevice = bleDevice
                callback?.onStartConnect()
                // connect：主动连接设备，建立GATT连接
                BleManager.getInstance().connect(
                    bleDevice,
                    object : BleGattCallback() {
                        /** 开始连接 */
                        override fun onStartConnect() {
                        }

                        // 连接失败
                        override fun onConnectFail(
                            bleDevice: BleDevice,
                            exception: BleException,
                        ) {
                            // Clearing the gate before forwarding the failure lets the callback
                            // start a new connect immediately.
                            isHadDeviceConnecting = false
                            connectingBleDevice = null
                            callback?.onConnectFail(bleDevice, exception)
                        }

                        // 连接成功并且成功发现蓝牙设备服务后，可以开始进行数据通信了
                        override fun onConnectSuccess(
                            bleDevice: BleDevice,
                            gatt: BluetoothGatt,
                            status: Int,
                        ) {
                            // The gate opens as soon as the link is up, so another connect can be
                            // accepted during the 2.5 s delay before the caller hears of success.
                            isHadDeviceConnecting = false
                            connectingBleDevice = null
                            LogUtil.e(
                                "----onConnectSuccess-------" + bleDevice.name + "------mac=" + bleDevice.mac
                                    + "------status=" + status
                                    + "    ",
                            )
                            // setMTU
                            setMtu(bleDevice)
                            // setPHY
                            setPreferredPhy(bleDevice)
                            // 延迟2.5秒
                            Handler().postDelayed(
                                {
                                    callback?.onConnectSuccess(bleDevice, gatt, status)
                                },
                                2500,
                            )
                        }

                        /**
                         * 连接设备断开了
                         *
                         * @param isActiveDisConnected 是否是主动断开的连接，true：主动断开
                         *                             false：被动断开（蓝牙系统断开）
                         * @param bleDevice            断开连接的设备
                         * @param gatt                 gatt连接
                         * @param status               蓝牙连接状态的结果码
                         */
                        override fun onDisConnected(
                            isActiveDisConnected: Boolean,
                            bleDevice: BleDevice,
                            gatt: BluetoothGatt,
                            status: Int,
                        ) {
                            // A disconnect may come after success, when the gate is already clear;
                            // clearing it again does no harm. DemoCache.mManufacturerId is reset
                            // to -1 so no manufacturer value carries over to the next device.
                            isHadDeviceConnecting = false
                            connectingBleDevice = null
                            DemoCache.mManufacturerId = -1
                            callback?.onDisConnected(
                                isActiveDisConnected,
                                bleDevice,
                                gatt,
                                status,
                            )
                            LogUtil.e("----ConnectCodeTable----onDisConnected----------" + bleDevice.name + "------mac=" + bleDevice.mac)
                            // 通知观察者该设备断开了
                            ObserverManager.getInstance().notifyObserver(bleDevice)
                            // 停止该设备接收通知服务
                            ReceiBleServiceUtil.stopNotifyService(mContext)

                            // The disconnect toast appears only for a disconnect reported as
                            // active, not for one started by the Bluetooth system.
                            if (isActiveDisConnected) {// 主动断开连接
                                Utils.showToast(mContext.getString(R.string.disconnect))
                            }

                            // 延迟0.8秒后重新开始扫描
                            Handler().postDelayed(
                                { BleConManagerUtil.startScan(mContext) },
                                800,
                            )
                        }
                    },
                )
            } else {
                // A refused request is only logged; the caller's callback gets neither
                // onStartConnect nor onConnectFail.
                LogUtil.e("-------已经有设备正在连接中，【禁止连接】-------当前设备Key为：" + connectingBleDevice?.key + "  申请连接的Key：" + bleDevice.key)
            }
        }

        /**
         * Peripheral 的 MTU尺寸 ，关系传输速率
         *
         * @param bleDevice
         */
        fun setMtu(bleDevice: BleDevice) {
            // Devices that DemoCache.isMaBiaoDevice rejects keep their current MTU and write split
            // size.
            if (!DemoCache.isMaBiaoDevice(bleDevice)) {
                return
            }
            BleManager.getInstance()
                .setMtu(
                    bleDevice,
                    247,
                    object : BleMtuChangedCallback() {
                        override fun onSetMTUFailure(exception: BleException?) {
                            LogUtil.e("----设置后的MTU出错---------" + exception?.code + "    " + exception?.description)
                        }

                        override fun onMtuChanged(mtu: Int) {
                            LogUtil.e("----设置后的MTU 大小---------mtu=" + mtu + "    原来每次发送的字节长度" + BleManager.getInstance().getSplitWriteNum())
                            // The split size only grows. For example, if 247 is granted and the
                            // split is 20, it becomes 244; if only 185 is granted it becomes 182.
                            // If the split is already 247 or more, it stays the same.
                            if (mtu > BleManager.getInstance().splitWriteNum) {// 更改后的mtu大小 大于 原来的
                                // 设置每次发送的那么多字节 3：ATT的特征操作码的字节数
                                BleManager.getInstance().splitWriteNum = mtu - 3
                                LogUtil.e("----设置后的MTU 大小---------mtu=" + mtu + "    修改后每次发送的字节长度" + BleManager.getInstance().splitWriteNum)
                            }
                        }
                    },
                )
        }

        /**
         * 设置PHY
         */
        fun setPreferredPhy(bleDevice: BleDevice) {
            LogUtil.e("BluetoothGatt", "------设置PHY---------")
            BleManager.getInstance().setPreferredPhy(bleDevice)
        }

        /**
         * 请求高优先级
         */
        fun requestHighConnectionPriority() {
            // Each priority helper returns silently when no device is cached and only logs
            // BleManager's result. The helpers differ only in the value passed: 1 for high, 2 for
            // low, 0 for balanced.
            val maBiaoDevice = DemoCache.getMaBiaoDevice() ?: return
            // 请求连接优先级
            LogUtil.e("BluetoothGatt", "------设置连接优先级--[高]-------设置结果：" + BleManager.getInstance().requestConnectionPriority(maBiaoDevice, 1))
        }

        /**
         * 请求低优先级
         */
        fun requestLowConnectionPriority() {
            val maBiaoDevice = DemoCache.getMaBiaoDevice() ?: return
            // 请求连接优先级
            LogUtil.e("BluetoothGatt", "------设置连接优先级--[低]-------设置结果：" + BleManager.getInstance().requestConnectionPriority(maBiaoDevice, 2))
        }

        /**
         * 请求默认优先级
         */
        fun requestBALANCEDConnectionPriority() {
            val maBiaoDevice = DemoCache.getMaBiaoDevice() ?: return
            // 请求连接优先级
            LogUtil.e("BluetoothGatt", "------设置连接优先级--[默认]-------设置结果：" + BleManager.getInstance().requestConnectionPriority(maBiaoDevice, 0))
        }
    }
}
