/*
 * Keeps process-wide state in a companion object: flags and paths for connection and upgrade
 * flows, lookups over connected BLE devices, a lazily loaded person profile, and lazily built
 * authorization strings for three services. Every device query starts from bleDeviceList, which
 * asks BleManager for connected devices on each access, then filters them through BluetoothUtils
 * checks. Each token getter reads PreferencesToken on first use, adds a scheme prefix, and reuses
 * the result until resetAccessTokenNull clears all three. The manufacturer id is read once from
 * the first matching connected device and then reused.
 */
package com.valdetra.smartmeter

import android.content.Context
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.model.ScanRecord
import com.clj.fastble.utils.UuidUtils
import com.valdetra.smartmeter.preference.PreferencesToken
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.protocol.socket.BleSocketUtil
import com.valdetra.smartmeter.setting.bean.PersonInfoBean
import com.valdetra.smartmeter.utils.BluetoothUtils
import com.valdetra.smartmeter.utils.JsonUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

class DemoCache {

    // Tags the device with the first known 16-bit service UUID from its scan record
    private fun setDeviceType(bleDevice: BleDevice) {
        val scanRecord = ScanRecord.parseFromBytes(bleDevice.scanRecord)
        if (scanRecord != null) {
            val serviceData = scanRecord.serviceUuids
            if (serviceData != null && serviceData.isNotEmpty()) {
                val serviceDataCount = serviceData.size
                var uuid: String? = ""
                for (i in 0 until serviceDataCount) {
                    uuid = UuidUtils.uuid128To16(serviceData[i].toString(), true)
                    uuid = "0x$uuid"
                    if (!StringUtils.isEmpty(uuid) && uuid.equals(
                            "0x1814",
                            true
                        )
                    ) {
                        bleDevice.deviceType = "0x1814"
                        return
                    }
                    if (!StringUtils.isEmpty(uuid) && uuid.equals(
                            "0x1804",
                            true
                        )
                    ) {
                        bleDevice.deviceType = "0x1804"
                        return
                    }
                    if (!StringUtils.isEmpty(uuid) && uuid.equals(
                            "0x180D",
                            true
                        )
                    ) {
                        bleDevice.deviceType = "0x180D"
                        return
                    }
                    if (!StringUtils.isEmpty(uuid) && uuid.equals(
                            "0x1816",
                            true
                        )
                    ) {
                        bleDevice.deviceType = "0x1816"
                        return
                    }
                }
            }
        }
    }

    /**
     * Because these members sit in the companion, each value exists once per process, so a flag
     * set by one caller (for example mWaitUpgradeReboot) is seen by every other reader.
     */
    companion object {
        var TAG = "upgrade"
        var TAGD322 = "YanD322"
        var context: Context? = null

        private var mPersonInfoBean: PersonInfoBean? = null

        var mRecordLists: java.util.ArrayList<CycleRecordListBean>? = null
        var reConnectDeviceKey: String? = null
        var needUpgradeDeviceKey: String? = null
        var mWaitUpgradeReboot = false
        var mD322UpgradeFilePath: String? = null

        var mIsHadCheckAppUpdated = false
        var mWaitForHandshakeTime: Long = 10000L

        var mJustAutoConnected = false

        /**
         * -1 means the id has not been read yet; getDeviceManufacturerId keeps querying while the
         * value is negative.
         */
        var mManufacturerId:Int = -1

        private var access_token_Trava: String? = null
        private var access_token_TrainingPeaks: String? = null
        private var access_token_TodayPlan: String? = null

        var mTransmissionFirmwareUpgrade = false


        val mEquipmentIcon = intArrayOf(
            R.mipmap.icon_speed_tab, R.mipmap.icon_cadence_tab,
            R.mipmap.icon_heart_tab, R.mipmap.icon_power_tab, R.mipmap.icon_riding_tab
        )


        //    获取连接成功的
        val bleDeviceList: java.util.ArrayList<BleDevice>
            get() {
                // The list is fetched fresh on every access and is never cached; a null result
                // becomes a new empty list, so callers can loop over it without a null check.
                val deviceList = BleManager.getInstance().allConnectedDevice as java.util.ArrayList<BleDevice>?
                return deviceList ?: java.util.ArrayList()
            }

        val maBiaoDevice: BleDevice? @JvmName("maBiaoDevice") get() = getMaBiaoDevice()

        /**
         * Returns the first connected device, in the manager's order, that passes isMaBiaoDevice,
         * or null when nothing is connected or nothing matches.
         */
        fun getMaBiaoDevice():BleDevice? {
            val deviceList = bleDeviceList
            if (deviceList.isNotEmpty()) {
                for (item in deviceList) {
                    if (isMaBiaoDevice(item)) {
                        return item
                    }
                }
            }
            return null
        }

        /**
         * This and the next four checks return false for a null device and otherwise hand the
         * device unchanged to the BluetoothUtils method of the same name.
         */
        fun isMaBiaoDevice(bleDevice: BleDevice?):Boolean {
            if (bleDevice == null) return false
            return BluetoothUtils.isMyDeviceLSEC(bleDevice)
        }

        fun isUpgradingStatusDeviceLSEC(bleDevice: BleDevice?):Boolean {
            if (bleDevice == null) return false
            return BluetoothUtils.isUpgradingStatusDeviceLSEC(bleDevice)
        }

        fun isDevice322(bleDevice: BleDevice?):Boolean {
            if (bleDevice == null) return false
            return BluetoothUtils.isDevice322(bleDevice)
        }

        fun isDevice322Upgrade332(bleDevice: BleDevice?):Boolean {
            if (bleDevice == null) return false
            return BluetoothUtils.isDevice322Upgrade332(bleDevice)
        }

        fun isUpgradeD332(bleDevice: BleDevice?):Boolean {
            if (bleDevice == null) return false
            return BluetoothUtils.isUpgradeD332(bleDevice)
        }

        /**
         * Unlike the checks above, this passes a null device straight through to BluetoothUtils.
         */
        fun getManufacturerValue(bleDevice: BleDevice?): String = BluetoothUtils.getManufacturerValue(bleDevice)

        /**
         * A device counts only when its MAC equals that of a connected device that passes
         * isMaBiaoDevice and also has a cycle service from BleSocketUtil; a null device or null
         * MAC gives false.
         */
        fun isInDeviceList(device: BleDevice?): Boolean {
            if (device == null || device.mac == null) return false
            val leBleDeviceLists = bleDeviceList
            for (item in leBleDeviceLists) {
                if (item != null &&
                    isMaBiaoDevice(item) &&
                    BleSocketUtil.getCycleService(item) != null
                ) {
                    if (device.mac == item.mac) {
                        return true
                    }
                }
            }
            return false
        }


        /**
         * The profile is loaded from JsonUtil on the first call and reused afterwards; if the load
         * returns null, the next call tries again.
         */
        fun getPersonInfoBean(
            context: Context,
            appUnitViewModel: UnitAppViewModel
        ): PersonInfoBean? {
            if (mPersonInfoBean == null) {
                mPersonInfoBean = JsonUtil.getInstance().getPersonInfoBean(context)
            }
            return mPersonInfoBean
        }


        /**
         * Only the first advertised service UUID is used; the result is null when the scan record
         * does not parse or lists no UUIDs.
         */
        fun getDeviceTypeWidthUUid(bleDevice: BleDevice): String? {
            val scanRecord = ScanRecord.parseFromBytes(bleDevice.scanRecord)
            if (scanRecord != null) {
                val serviceData = scanRecord.serviceUuids
                if (serviceData == null || serviceData.isEmpty()) {
                    return null
                }
                LogUtil.e(
                    "FastBle",
                    "--查找每个设备的UUID--Mac----" + bleDevice.mac + "  " + serviceData
                )
                if (serviceData.size > 0) {
                    // The 128-bit UUID is reduced to its 16-bit form and given a hex prefix, so a
                    // reduced value 180D is returned as 0x180D.
                    val uuid = UuidUtils.uuid128To16(serviceData[0].toString(), true)
                    return "0x$uuid"
                }
            }
            return null
        }


        /* Trava */
        val travaToken: String? @JvmName("travaToken") get() = getTravaToken()

        /**
         * The value is cached once it is non-null; if no token is stored, preferences are read
         * again on every call.
         */
        fun getTravaToken(): String? {
            if (access_token_Trava == null) {
                access_token_Trava = PreferencesToken.getAccessToken()
                var token_type_ = ""
                // With a stored token abc and token type Token, the cached value is "Token abc";
                // with no token type it is "Bearer abc".
                if (!StringUtils.isEmpty(access_token_Trava)) {
                    if (!StringUtils.isEmpty(PreferencesToken.getTokenType())) {
                        token_type_ = PreferencesToken.getTokenType() + " "
                    } else {
                        token_type_ = "Bearer "
                    }
                    access_token_Trava = token_type_ + access_token_Trava
                }
            }
            return access_token_Trava
        }

        /**
         * Calling this also triggers the lazy load, so the first call reads preferences.
         */
        fun isHadTravaToken(): Boolean {

            return getTravaToken() != null
        }

        /**
         * Clears all three caches, so the next getter call rebuilds its value from what is stored
         * in preferences.
         */
        fun resetAccessTokenNull() {
            access_token_Trava = null
            access_token_TrainingPeaks = null
            access_token_TodayPlan = null
        }


        /* TodayPlan */
        fun getTodayPlanToken(): String? {
            // A stored value of "Bearer xyz" is kept as it is, while "xyz" becomes "Bearer xyz";
            // the prefix check is case-sensitive.
            if (access_token_TodayPlan == null) {
                access_token_TodayPlan = PreferencesToken.getTodayPlanAccessToken()
                if (!StringUtils.isEmpty(access_token_TodayPlan)) {
                    if (access_token_TodayPlan!!.startsWith("Bearer")) {
                        access_token_TodayPlan = access_token_TodayPlan
                    } else {
                        access_token_TodayPlan = "Bearer $access_token_TodayPlan"
                    }
                }
            }
            return access_token_TodayPlan
        }

        fun isHadTodayPlanToken(): Boolean {
            return getTodayPlanToken() != null
        }


        /* TrainingPeaks */
        fun getTrainingPeaksToken(): String? {
            // Follows the same rules as getTravaToken, but reads the token type from
            // getTPTokenType.
            if (access_token_TrainingPeaks == null) {
                access_token_TrainingPeaks =
                    PreferencesToken.getTPAccessToken()
                var token_type_ = ""
                if (!StringUtils.isEmpty(access_token_TrainingPeaks)) {
                    if (!StringUtils.isEmpty(PreferencesToken.getTPTokenType())) {
                        token_type_ = PreferencesToken.getTPTokenType() + " "
                    } else {
                        token_type_ = "Bearer "
                    }
                    access_token_TrainingPeaks = token_type_ + access_token_TrainingPeaks
                }
            }
            return access_token_TrainingPeaks
        }

        fun isHadTrainingPeaksToken(): Boolean {

            return getTrainingPeaksToken() != null
        }

        fun getDeviceManufacturerId() : Int {
            // The device passed in comes from getMaBiaoDevice and may be null when no matching
            // device is connected.
            if (mManufacturerId < 0) {
                mManufacturerId = BluetoothUtils.getManufacturerId(getMaBiaoDevice())
            }
            return mManufacturerId
        }
    }
}
