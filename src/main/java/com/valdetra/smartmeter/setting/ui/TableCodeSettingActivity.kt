/*
 * Shows one saved or connected BLE device: its name, MAC, connection state, battery level,
 * hardware and software versions, and whether newer firmware exists. At start it matches the saved
 * device passed in the intent against DemoCache.maBiaoDevice. It then asks the device for hardware
 * data, again after 8 s if no reply has come, and reads the battery over GATT with limited
 * retries. Hardware replies, battery values, upgrade progress and D322 status arrive as broadcasts
 * to one inner receiver, which stores values per MAC and drives the wave-ball progress dialog.
 * Once unit type, platform and a version are known, the firmware server is queried at most five
 * times, and a matching result marks the new-version row. As an Observer, the activity updates the
 * same shared fields and views on disconnects, reconnects, forgetting and manual disconnects.
 */
package com.valdetra.smartmeter.setting.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.comm.Observer
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.config.LogoManufactureType
import com.valdetra.smartmeter.data.ui.D322ReqRecordListActivity
import com.valdetra.smartmeter.home.bean.DeviceSavedBean
import com.valdetra.smartmeter.okhttp.impl.RequestUploadDataView
import com.valdetra.smartmeter.okhttp.model.RequestUploadBinModel
import com.valdetra.smartmeter.ota.bean.UploadBinBean
import com.valdetra.smartmeter.ota.bean.UploadBinResultBean
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.protocol.socket.BleSocketUtil
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.service.BleConnect.BleConManagerUtil
import com.valdetra.smartmeter.service.BleConnect.BleConnectManager
import com.valdetra.smartmeter.service.ReceiverBleDataService
import com.valdetra.smartmeter.utils.ByteHexUtil
import com.valdetra.smartmeter.utils.DownloadUtil
import com.valdetra.smartmeter.utils.FileLoadUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NetWorkUtil
import com.valdetra.smartmeter.utils.NotifyProgressUtil
import com.valdetra.smartmeter.utils.PermissionSdkUtil
import com.valdetra.smartmeter.utils.ReceiBleServiceUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.window.dialog.WaveBallProDialog
import java.io.File

/**
 * 码表设置界面
 */
class TableCodeSettingActivity : BaseActivity(), View.OnClickListener, RequestUploadDataView,
    Observer {

    //设备
    var mBleDevice: BleDevice? = null
    /**
     * Filled only from the "DeviceSavedBean" intent extra and null when the activity was started
     * without one; its MAC is what checkIsLinkS compares against the cached device to decide
     * whether mBleDevice above gets set.
     */
    var mDeviceSavedBean: DeviceSavedBean? = null

    /**
     * Counts requestNewestBin calls that passed the upgrade check; once it reaches 5, no further
     * server queries are made for this screen.
     */
    var mRequestNewestBinCount = 0
    //查询码表最新版本
    private val mRequestUploadBinModel: RequestUploadBinModel by lazy {
        // Created on first use with this activity as its view, so results come back through
        // onStartLoad, onLoadComplete and onLoadUploadData.
        RequestUploadBinModel(this)
    }

    /**
     * Set up in initView with the download title and text before any download can start.
     */
    var mNotifyProgressUtil = NotifyProgressUtil()

    //显示控件
    lateinit var tvMakeName: TextView
    lateinit var tvName: TextView
    lateinit var tvStatus: TextView
    lateinit var tvVersion: TextView
    lateinit var tvSoftWareVersion: TextView
    lateinit var batteryBg1: View
    lateinit var batteryBg2: View
    lateinit var batteryBg3: View
    lateinit var tvMac: TextView
    lateinit var tvDisconnect: TextView//断开连接
    lateinit var tvBatteryValue: TextView
    lateinit var imgIcon: ImageView//固件logo
    lateinit var tvSensorManager: TextView//传感器设置
    lateinit var tvName2: TextView
    lateinit var tvMac2: TextView
    lateinit var tvStatus2: TextView
    lateinit var rlayoutHead: RelativeLayout
    lateinit var layoutHead: LinearLayout
    lateinit var imgCNVerTag: ImageView
    lateinit var rlayoutSystemVersion: RelativeLayout
    lateinit var tvUnitType: TextView//型号
    lateinit var versionTime: TextView//发布时间
    lateinit var tvRecordLists: TextView//记录列表

    /**
     * Bound to the main looper and used only for Runnable_RequestHardWareData, so the receiver can
     * cancel the pending 8 s retry with removeCallbacks on the same handler.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    //=====固件 升级包 相关参数============
    var mHWUnitType: String? = null
    /**
     * These hardware values start null and are filled by "ReadHardwaveData" broadcast types 1 to
     * 5; unit type, platform and the two versions gate requestNewestBin and the match in
     * onLoadUploadData.
     */
    var mHWPlatForm: String? = null
    var mHWVersion: String? = null
    var mHWDate: String? = null
    var mHwSoftWareVersion: String? = null
    var stringBuffer = StringBuffer()

    override fun contentViewId(): Int {
        return R.layout.activity_table_code_setting
    }

    /**
     * The order matters: views are found before anything writes to them, the device link is
     * resolved before labels and requests depend on mBleDevice, and the wave-ball dialog exists
     * before the receiver can deliver progress.
     */
    override fun initView() {
        setTitleName(getString(R.string.code_table_setting))

        // Without this extra mDeviceSavedBean stays null, so labels fall back to mBleDevice and no
        // stored hardware data is looked up.
        if (intent.hasExtra("DeviceSavedBean")) {
            mDeviceSavedBean = intent.getParcelableExtra("DeviceSavedBean")
        }

        findView()
        registerClick()

        //隐藏一些按钮
        findViewById<View>(R.id.tv_table_code_set_sendinfo).visibility = View.GONE
        findViewById<View>(R.id.tv_table_code_upload).visibility = View.GONE
        findViewById<View>(R.id.tv_table_code_auto_upload).visibility = View.GONE
        findViewById<View>(R.id.layout_table_code_senddata).visibility = View.GONE
        findViewById<RadioGroup>(R.id.radiog_table_code_set_pri).visibility = View.GONE
        findViewById<View>(R.id.layout_table_code_set_mtu).visibility = View.GONE

        // Removed again in onDestroy; until then disConnected and addConnected are called on this
        // activity.
        ObserverManager.getInstance().addObserver(this)
        // Must run before initData and the request block below, because both read the mBleDevice
        // it may set.
        checkIsLinkS()
        initData()
        refreshConnectStatus()
        // Creates the dialog hidden, so later progress broadcasts have a dialog to show.
        initWaveBallLoading()
        // The hardware request goes out at once and again after 8000 ms; both posts use the same
        // Runnable, so a single reply in the receiver cancels whichever is still pending.
        if (mBleDevice != null) {
            if (Runnable_RequestHardWareData != null) {
                mHandler.postDelayed(Runnable_RequestHardWareData!!, 0)
            }
            if (Runnable_RequestHardWareData != null) {
                mHandler.postDelayed(Runnable_RequestHardWareData!!, 8000)
            }
            // The first battery read is delayed by 1000 ms and counts toward the retry limit in
            // requestBattery.
            requestBattery(1000)
        }

        mNotifyProgressUtil.initNotify(
            mContext,
            getString(R.string.download_now),
            getString(R.string.download_upload_bin)
        )

        // With no saved bean a null MAC is passed, and reLoadHWData returns without reading
        // anything.
        reLoadHWData(if (mDeviceSavedBean != null) mDeviceSavedBean!!.deviceMac else null)

        registerProgressReceiver()
        // At this point the hardware fields are usually still empty, so this call often returns
        // early but still uses one of the five allowed attempts.
        requestNewestBin()
    }

    /**
     * The saved bean wins over the live device for the name and MAC labels; both label pairs
     * always get the same text.
     */
    private fun initData() {
        if (mDeviceSavedBean != null) {
            tvName.text = mDeviceSavedBean!!.deviceName ?: ""
            tvMac.text = mDeviceSavedBean!!.deviceMac ?: ""
            tvName2.text = mDeviceSavedBean!!.deviceName ?: ""
            tvMac2.text = mDeviceSavedBean!!.deviceMac ?: ""
        } else if (mBleDevice != null) {
            tvName.text = mBleDevice!!.name ?: ""
            tvMac.text = mBleDevice!!.mac ?: ""
            tvName2.text = mBleDevice!!.name ?: ""
            tvMac2.text = mBleDevice!!.mac ?: ""
        } else {
            // Reached only when both mDeviceSavedBean and mBleDevice are null, so every label here
            // becomes empty text.
            tvName.text = if (mDeviceSavedBean?.deviceName != null) mDeviceSavedBean?.deviceName else ""
            tvMac.text = if (mDeviceSavedBean?.deviceMac != null) mDeviceSavedBean?.deviceMac else ""
            tvName2.text = if (mDeviceSavedBean?.deviceName != null) mDeviceSavedBean?.deviceName else ""
            tvMac2.text = if (mDeviceSavedBean?.deviceMac != null) mDeviceSavedBean?.deviceMac else ""
        }
        LogUtil.d("----开始替换图片Logo-----")
        // The logo comes only from the saved bean's logoManufactureType; without a bean null is
        // passed to LogoManufactureType.getMaBiaoLogo.
        imgIcon.setImageResource(
            LogoManufactureType.getMaBiaoLogo(
                mDeviceSavedBean?.logoManufactureType ?: null
            )
        )
    }

    /**
     * Once a unit type is known and the saved logo type equals "BKV100A" or "BKV1" ignoring case,
     * the second MAC label shows the unit type instead of the MAC.
     */
    private fun refreshUIViewWidthManufactureType() {
        if (!StringUtils.isEmpty(mHWUnitType)) {
            if ((mDeviceSavedBean?.logoManufactureType
                    ?: "").equals("BKV100A", true) || (mDeviceSavedBean?.logoManufactureType
                    ?: "").equals("BKV1", true)
            ) {
                tvMac2.text = mHWUnitType
            }
        }
    }

    /**
     * Only the device this screen holds is handled; other devices disconnecting are ignored.
     */
    override fun disConnected(bleDevice: BleDevice?) {
        if (mBleDevice != null && mBleDevice == bleDevice) {
            // After a D322 upgrade the screen closes at once; otherwise the status views refresh
            // and a non-cancelable dialog is shown whose button also finishes the activity.
            if (DemoCache.isDevice322Upgrade332(mBleDevice)) {
                //升级D322完成了，断开连接就关闭
                finish()
            } else {
                refreshConnectStatus()
                disconnectedDialog()
                refreshUIViewAfterDevice()
            }
            // Cleared after the views are refreshed, so later battery reads and requests see no
            // device.
            mBleDevice = null
        }
    }

    /**
     * Runs when any device connects; the link check is retried only when no device is held yet.
     */
    override fun addConnected(bleDevice: BleDevice?) {
        LogUtil.e("---TableCodeSettingActivity-----addConnected()--------------")
        if (mBleDevice == null) {
            checkIsLinkS()
            refreshConnectStatus()
            requestBattery(1000)
        }
        // Checked after the retry, so the toast appears both for a device linked just now and for
        // one already held.
        if (mBleDevice != null) {
            Utils.showToast(getString(R.string.had_reconnected_codetable))
        }
    }

    /**
     * 检查是否已经关联
     */
    private fun checkIsLinkS() {
        // Links the screen to the cached device only when its MAC equals the saved bean's MAC; the
        // field is set on a match and never cleared here.
        val bleDevice = DemoCache.maBiaoDevice
        if (bleDevice != null && mDeviceSavedBean != null) {
            if (!StringUtils.isEmpty(mDeviceSavedBean!!.deviceMac)) {
                // String equals is case-sensitive, so "aa:bb" and "AA:BB" do not match.
                if (mDeviceSavedBean!!.deviceMac.equals(bleDevice.mac)) {
                    mBleDevice = bleDevice
                    LogUtil.e("--------该设备【就是】码表设备--------------")
                } else {
                    LogUtil.e("--------该设备【不是】码表设备--------------")
                }
            } else {
                LogUtil.e("--------该设备【不是】码表设备--------------")
            }
        } else {
            LogUtil.e("--------该设备【不是】码表设备--------------")
        }
        // Runs on every path, so the sensor and record views always reflect the current
        // mBleDevice.
        refreshUIViewAfterDevice()
    }

    /**
     * 刷新界面控件
     */
    private fun refreshUIViewAfterDevice() {
        // The sensor settings entry is shown only while a device is held, matching the null check
        // in its onClick branch.
        if (mBleDevice != null) {
            tvSensorManager.visibility = View.VISIBLE
        } else {
            tvSensorManager.visibility = View.GONE
        }
        // For a D322 upgraded device the system version row is replaced by the record list entry.
        if (DemoCache.isDevice322Upgrade332(mBleDevice)) {
            rlayoutSystemVersion.visibility = View.GONE
            tvRecordLists.visibility = View.VISIBLE
        } else {
            rlayoutSystemVersion.visibility = View.VISIBLE
            tvRecordLists.visibility = View.GONE
        }
    }

    /**
     * Counts battery reads that actually ran; requestBattery allows scheduling while it is 10 or
     * less, so at most 11 reads are made.
     */
    var requestBatteryCount = 0
    /**
     * No read is scheduled while a firmware transfer is in progress or after the limit; the
     * counter rises only when the delayed block runs.
     */
    private fun requestBattery(delyTime: Long) {
        if (!DemoCache.mTransmissionFirmwareUpgrade && requestBatteryCount <= 10) {
            LogUtil.e("--------发送指令请求电量--------------")
            Handler().postDelayed({
                requestBatteryCount++
                readDeviceBatteryValue()
            }, delyTime)
        } else {
            LogUtil.e("--------正在传输升级包，不请求电量--------------")
        }
    }

    /**
     * 请求获取电量
     */
    private fun readDeviceBatteryValue() {
        // Reads the standard Battery Service (0x180F) Battery Level characteristic (0x2A19); a
        // missing device, service or characteristic ends the read silently without a retry.
        if (mBleDevice == null) {
            return
        }
        val service = BleSocketUtil.getDeviceService(mBleDevice, "180F") ?: return
        val char = BleSocketUtil.getDeviceCharateristicFromService(service, "2A19") ?: return
        BleManager.getInstance().read(
            mBleDevice,
            service.uuid.toString(),
            char.uuid.toString(),
            object : BleReadCallback() {
                override fun onReadSuccess(data: ByteArray?) {
                    // The raw bytes are turned into a hex string and then into an integer before
                    // the checks below.
                    var batteryValue =
                        ByteHexUtil.covert16to10(ByteHexUtil.bytes2HexStr(data))
                    LogUtil.e("------蓝牙协议中获取到的电量----------batteryValue=$batteryValue")
                    if (batteryValue == 255) {//电量值为255时重新请求
                        requestBattery(3000)//当过了3秒后再次请求
                    } else {
                        // Values above 100 are shown as 100, for example 120 becomes "100%".
                        if (batteryValue > 100) {
                            batteryValue = 100
                        }
                        tvBatteryValue.text = "$batteryValue%"
                    }
                }

                // A failed read schedules another attempt after 1 s, still bounded by
                // requestBatteryCount.
                override fun onReadFailure(exception: BleException?) {
                    LogUtil.e("------蓝牙协议中读取电量属性失败----")
                    requestBattery(1000)//当过了1秒后再次请求
                }
            })
    }

    override fun onStartLoad() {
    }

    /**
     * Only the end of a load hides the loading view; the start does nothing.
     */
    override fun onLoadComplete() {
        hideLoading()
    }

    /**
     * 查询到的码表最新版本
     */
    override fun onLoadUploadData(uploadBinBean: UploadBinBean) {
        // Only the first result is used, and it counts only when it has both a download link and a
        // file version.
        LogUtil.e("http","-----数据返回--------${uploadBinBean.reason}   ${uploadBinBean.result == null}")
        runOnUiThread {
            val result = uploadBinBean.result
            //=============显示已查询到的码表======================
            if (result != null && !result.isEmpty()) {
                val resultBean = result[0]
                LogUtil.e("http", "----获取到的下载链接地址：-----${resultBean?.fileDownLink}")
                if (!StringUtils.isEmpty(resultBean?.fileDownLink) && !StringUtils.isEmpty(resultBean?.fileVersion)) {
                    // Platform and unit type must equal the device's values exactly, case
                    // included, so "ABC" from the server does not match "abc" from the device.
                    if (!StringUtils.isEmpty(mHWPlatForm) && mHWPlatForm.equals(resultBean?.platForm,false)
                        && !StringUtils.isEmpty(mHWUnitType) && mHWUnitType.equals(resultBean?.unitType,false)
                    ) {//平台和型号相对应才能获取到更新
                        runOnUiThread {
                            // Because CheckNewVersionInNewActivity is true, the result is kept in
                            // mUploadBinResultBean and the version tag is shown; clicking the
                            // new-version row then opens CheckNewVersionActivity.
                            if (!CheckNewVersionInNewActivity) {
                                findNewVersionDialog(resultBean?.fileDownLink!!)
                            } else {
                                if (!StringUtils.isEmpty(resultBean?.fileDownLink)) {
                                    mUploadBinResultBean = resultBean
                                    if (imgCNVerTag != null) {
                                        imgCNVerTag.visibility = View.VISIBLE
                                    }
                                } else {
                                    if (imgCNVerTag != null) {
                                        imgCNVerTag.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                LogUtil.e("http", "----获取到的数据为空-----")
            }
        }
    }

    private fun findView() {
        tvMakeName = findViewById(R.id.tv_table_code_set_name)
        tvName = findViewById(R.id.tv_table_code_set_code)
        tvStatus = findViewById(R.id.tv_table_code_set_status)
        tvVersion = findViewById(R.id.tv_table_code_firmware_version)
        tvSoftWareVersion = findViewById(R.id.tv_table_code_software_version)
        batteryBg1 = findViewById(R.id.view_table_code_set_battery_bg1)
        batteryBg2 = findViewById(R.id.view_table_code_set_battery_bg2)
        batteryBg3 = findViewById(R.id.view_table_code_set_battery_bg3)
        tvMac = findViewById(R.id.tv_table_code_set_mac)
        tvDisconnect = findViewById(R.id.tv_table_code_set_disconnected)
        tvBatteryValue = findViewById(R.id.tv_table_code_set_battery_value)
        imgIcon = findViewById(R.id.img_table_code_set_icon)
        tvSensorManager = findViewById(R.id.tv_table_code_sensor_set)
        tvName2 = findViewById(R.id.tv_table_code_set_code2)
        tvMac2 = findViewById(R.id.tv_table_code_set_mac2)
        tvStatus2 = findViewById(R.id.tv_table_code_set_status2)
        rlayoutHead = findViewById(R.id.rlayout_table_code_set_head)
        layoutHead = findViewById(R.id.layout_table_code_set_head)
        imgCNVerTag = findViewById(R.id.img_table_code_check_version_tag)
        rlayoutSystemVersion = findViewById(R.id.rlayout_table_code_system_version)
        tvUnitType = findViewById(R.id.tv_table_code_firmware_unittype)
        versionTime = findViewById(R.id.tv_table_code_version_time)
        tvRecordLists = findViewById(R.id.tv_table_code_request_records)
    }

    /**
     * Every id registered here routes to onClick, including the hidden send, upload, auto-upload,
     * priority and MTU controls.
     */
    private fun registerClick() {
        registerTextViewOnClick(R.id.tv_table_code_set_person_info)
        registerTextViewOnClick(R.id.tv_table_code_set_forget)
        registerTextViewOnClick(R.id.tv_table_code_set_disconnected)
        registerTextViewOnClick(R.id.tv_table_code_set_sendinfo)
        registerTextViewOnClick(R.id.tv_table_code_set_test)
        registerTextViewOnClick(R.id.tv_table_code_manager_datas)
        registerTextViewOnClick(R.id.tv_table_code_request_records)
        registerTextViewOnClick(R.id.tv_table_code_auto_upload)
        registerTextViewOnClick(R.id.rlayout_table_code_new_version)
        registerTextViewOnClick(R.id.tv_table_code_sensor_list)
        registerTextViewOnClick(R.id.tv_table_code_sensor_set)
        registerTextViewOnClick(R.id.tv_table_code_upload)

        registerTextViewOnClick(R.id.btn_table_code_set_pri_set)
        registerTextViewOnClick(R.id.btn_table_code_set_mtu)
    }

    /**
     * 刷新连接状态
     */
    private fun refreshConnectStatus() {
        // Status labels, header background and the disconnect row with its divider all follow
        // BleManager's connection state for mBleDevice.
        val isConnected = BleManager.getInstance().isConnected(mBleDevice)
        if (isConnected) {//已连接
            tvStatus.text = getString(R.string.connected)
            tvStatus2.text = getString(R.string.connected)
            rlayoutHead.setBackgroundResource(R.drawable.bg_radius_blue_105fff_8)
            setVisiable(tvDisconnect, View.VISIBLE)
            setVisiable(findViewById<View>(R.id.view_table_code_set_disconnect_line), View.VISIBLE)
        } else {//未连接
            tvStatus.text = getString(R.string.no_connect)
            tvStatus2.text = getString(R.string.no_connect)
            rlayoutHead.setBackgroundResource(R.drawable.bg_radius_gray_b3bdd5_8)
            setVisiable(tvDisconnect, View.GONE)
            setVisiable(findViewById<View>(R.id.view_table_code_set_disconnect_line), View.GONE)
        }
    }

    /**
     * Skips null views so a missing layout view does not stop the status update.
     */
    private fun setVisiable(view: View?, visiable: Int) {
        if (view != null) {
            view.visibility = visiable
        }
    }

    /**
     *   重新读取保存的硬件信息
     */
    private fun reLoadHWData(bleMac: String?) {
        // A missing MAC ends the method before any stored value is read.
        if (StringUtils.isEmpty(bleMac)) {
            return
        }
        PreferenceBleConed.getHWData(mContext, "HWUnitType", bleMac)
        PreferenceBleConed.getHWData(mContext, "HWPlatForm", bleMac)
        PreferenceBleConed.getHWData(mContext, "HWVersion", bleMac)
        PreferenceBleConed.getHWData(mContext, "HWDate", bleMac)
        PreferenceBleConed.getHWData(mContext, "SoftwareVersion", bleMac)
    }

    /**
     * 显示电量
     * 20及以下时只显示一格，红色
     * 21~30时只显示一格，绿色
     * 31~60时显示两格，绿色
     * 61~100时显示三格，绿色
     */
    private fun displayBatteryView(value: Int) {
        // The text value is hidden and the segment layout shown; batteryBg3 is never hidden here
        // and is the one segment always visible.
        tvBatteryValue.visibility = View.GONE
        findViewById<View>(R.id.layout_table_code_batterys).visibility = View.VISIBLE
        when {
            // At 20 or below only the red bg3 segment remains, for example 15 shows one red
            // segment.
            value <= 20 -> {
                batteryBg1.visibility = View.GONE
                batteryBg2.visibility = View.GONE
                batteryBg3.setBackgroundResource(R.drawable.bg_radius_red_f02137_8)
            }
            else -> {
                // Above 20 bg3 turns green, and bg2 and bg1 are added by range: 45 shows two
                // segments, 61 shows three.
                batteryBg3.setBackgroundResource(R.drawable.bg_radius_green_01c98c_8)
                when {
                    value <= 30 -> {
                        batteryBg1.visibility = View.GONE
                        batteryBg2.visibility = View.GONE
                    }
                    value <= 60 -> {
                        batteryBg1.visibility = View.GONE
                        batteryBg2.visibility = View.VISIBLE
                    }
                    else -> {
                        batteryBg1.visibility = View.VISIBLE
                        batteryBg2.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /*******************************************************************************************/
    /**
     * 下载程序包
     */
    fun downloadFile(url: String) {
        // The download runs on the download pool, not the UI thread; the file path comes from the
        // URL and progress goes to TableCodeDownloadListener.
        LogUtil.e("http", "------开始下载--------url=$url")
        ThreadManager.getDownloadPool().execute {
            DownloadUtil.get().download(
                url, FileLoadUtil.getDownloadFilePath(mContext, url), TableCodeDownloadListener(this)
            )
        }
    }

    /**
     * 广播接收器
     */
    var mProgressReceiver = MainProgressBroadcastReceiver()

    /**
     * 波浪进度球的进度
     */
    inner class MainProgressBroadcastReceiver : BroadcastReceiver() {

        // A single receiver serves both the app-wide and the local registration, so it dispatches
        // on the action.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            if ("com.valdetra.smartmeter.uploadBinFileProgress" == intent.action) {
                val totalSum: Int = intent.getIntExtra("TotalBinSum", -1)
                val progress: Int = intent.getIntExtra("ProgressBin", -1)
                // Missing extras default to -1, and a total above zero also keeps the division
                // below from dividing by zero.
                if (progress >= 0 && totalSum > 0) {//升级包进度条进度
                    // The purple colors are applied only on the first two progress steps rather
                    // than on every update.
                    if (progress == 0 || progress == 1) {
                        setWaveBallColor(
                            R.color.waveball_color_purple_in,
                            R.color.waveball_color_purple_out,
                            R.color.waveball_color_purple_txt,
                            R.mipmap.bg_waveball_purple
                        )
                    }

                    // Percent is truncated, raised by 2 and capped at 100: progress 10 of 200
                    // gives 5 then 7, and progress 49 of 50 gives 98 then 100.
                    var currProgress = ((progress.toFloat() / totalSum) * 100).toInt()
                    currProgress += 2
                    if (currProgress > 100) {
                        currProgress = 100
                    }
                    LogUtil.e("===totalSum=$totalSum====progress=$progress===百分比=$currProgress")

                    displayWaveBallLoading(currProgress)
                }
            } else if ("com.valdetra.smartmeter.dismissUploadBinFileProgress" == intent.action) {//取消波浪球弹窗
                dismissWaveBallDialog()
            } else if ("com.valdetra.smartmeter.ReadHardwaveData" == intent.action) {
                // Type says which hardware value the string content carries; a missing type
                // defaults to 0 and matches no branch.
                val type = intent.getIntExtra("HardWaveType", 0)
                val content = intent.getStringExtra("HardWaveContent")

                // Any hardware reply stops the pending 8 s resend of the hardware request.
                if (Runnable_RequestHardWareData != null) {
                    mHandler.removeCallbacks(Runnable_RequestHardWareData!!)
                }

                when (type) {
                    // Each branch updates its field and view, then stores the value under the
                    // current device MAC so reLoadHWData can find it later.
                    1 -> {
                        mHWUnitType = content
                        if (tvUnitType != null) {
                            tvUnitType.text = mHWUnitType
                        }
                        refreshUIViewWidthManufactureType()
                        LogUtil.d("----升级：  设备型号：mHWUnitType=$mHWUnitType")
                        PreferenceBleConed.saveHWData(
                            mContext, "HWUnitType",
                            mBleDevice?.mac,
                            mHWUnitType
                        )
                        // Unit type, platform and software version can each complete the data
                        // needed for the firmware query, so those three branches retry
                        // requestNewestBin.
                        requestNewestBin()
                    }
                    2 -> {
                        mHWPlatForm = content
                        LogUtil.d("----升级：  平台：mHWPlatForm=$mHWPlatForm")
                        PreferenceBleConed.saveHWData(
                            mContext, "HWPlatForm",
                            mBleDevice?.mac,
                            mHWPlatForm
                        )
                        requestNewestBin()
                    }
                    // Version and date update the views and storage only and do not trigger a
                    // server query.
                    3 -> {
                        mHWVersion = content
                        tvVersion.text = "v$mHWVersion"
                        LogUtil.d("----升级：  系统版本号：mHWVersion=$mHWVersion")
                        PreferenceBleConed.saveHWData(
                            mContext, "HWVersion",
                            mBleDevice?.mac,
                            mHWVersion
                        )
                    }
                    4 -> {
                        mHWDate = content
                        if (versionTime != null) {
                            versionTime.text = mHWDate
                        }
                        LogUtil.d("----升级：  时间：mHWDate=$mHWDate")
                        PreferenceBleConed.saveHWData(
                            mContext, "HWDate",
                            mBleDevice?.mac,
                            mHWDate
                        )
                    }
                    5 -> {
                        mHwSoftWareVersion = content
                        tvSoftWareVersion.text = "v${mHwSoftWareVersion}"
                        LogUtil.d("----升级：  软件版本号：mHwSoftWareVersion=$mHwSoftWareVersion")
                        PreferenceBleConed.saveHWData(
                            mContext,
                            "SoftwareVersion",
                            mBleDevice?.mac,
                            mHwSoftWareVersion
                        )

                        requestNewestBin()
                    }
                }
            } else if ("com.valdetra.smartmeter.RequestData" == intent.action) {
                // Type 1 carries a battery value and follows the same rules as the direct GATT
                // read: 255 retries after 3 s and above 100 shows as 100.
                val type = intent.getIntExtra("RequestDateType", 0)
                val content =
                    intent.getIntExtra("RequestDateValue", 0)
                if (type == 1) {
                    var batteryValue = content

                    if (batteryValue == 255) {//电量值为255时重新请求
                        requestBattery(3000)//当过了3秒后再次请求
                    } else {
                        if (batteryValue > 100) {
                            batteryValue = 100
                        }
                        tvBatteryValue.text = "$batteryValue%"
                    }
                }
            } else if("com.valdetra.smartmeter.RequestDataTest" == intent.action){
            }
            else if("com.valdetra.smartmeter.D322ReceiveStatusAction" == intent.action){
                // Arrives through the local broadcast registration; status 1 shows the busy toast
                // and other values are only logged.
                val receiveStatus = intent.getIntExtra("D322ReceiveStatus",-1)
                LogUtil.d("-------------------TableCodeSettingActivity-------------------------receiveStatus="+receiveStatus)
                if(receiveStatus == 1){
                    Toast.makeText(mContext,getString(R.string.str_request_dir_busy),Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Five actions go to a normal receiver registration and the D322 status action to a
     * LocalBroadcastManager registration; both use mProgressReceiver and are undone in
     * unRegisterProgressReceiver.
     */
    private fun registerProgressReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.valdetra.smartmeter.uploadBinFileProgress")
        intentFilter.addAction("com.valdetra.smartmeter.dismissUploadBinFileProgress")
        intentFilter.addAction("com.valdetra.smartmeter.ReadHardwaveData")
        intentFilter.addAction("com.valdetra.smartmeter.RequestData")
        intentFilter.addAction("com.valdetra.smartmeter.RequestDataTest")
        // The service sends the D322 status through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver, IntentFilter("com.valdetra.smartmeter.D322ReceiveStatusAction"))
        registerNewReceiver(mProgressReceiver, intentFilter)
    }

    private fun registerNewReceiver(mReceiver: BroadcastReceiver, intentFilter: IntentFilter) {
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, intentFilter)
        }
    }

    /**
     * Undoes both registrations made in registerProgressReceiver, and is called from onDestroy.
     */
    private fun unRegisterProgressReceiver() {
        if (mProgressReceiver != null) {
            unregisterReceiver(mProgressReceiver)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver)
        }
    }


    /*********************************************************************/
    var waveBallProDialogDisplay = false
    /**
     * The flag records whether show() has been called since the last dismiss, so progress updates
     * do not call show() again.
     */
    var mWaveBallProDialog: WaveBallProDialog? = null
    /**
     * Shows the dialog at 0 and dismisses it at once, leaving a created, hidden dialog and a false
     * flag for the first progress broadcast.
     */
    private fun initWaveBallLoading() {
        mWaveBallProDialog = WaveBallProDialog(this)
        displayWaveBallLoading(0)
        mWaveBallProDialog!!.dismiss()
        waveBallProDialogDisplay = false
    }

    /**
     * Nothing is shown once the activity is finishing; progress is set only while the dialog is
     * actually showing.
     */
    fun displayWaveBallLoading(progress: Int) {
        if (mWaveBallProDialog != null && !isFinishing) {
            if (!waveBallProDialogDisplay) {
                waveBallProDialogDisplay = true
                mWaveBallProDialog!!.show()
            }
            if (mWaveBallProDialog!!.isShowing) {
                mWaveBallProDialog!!.setProgress(progress)
            }
        }
    }

    /**
     * Clears the flag and resets the progress to 0, so the next upload starts the dialog from an
     * empty state.
     */
    fun dismissWaveBallDialog() {
        waveBallProDialogDisplay = false
        val dialog = mWaveBallProDialog
        if (dialog != null) {
            dialog.dismiss()
            dialog.setProgress(0)
        }
    }

    /**
     * Does nothing before initWaveBallLoading has created the dialog.
     */
    fun setWaveBallColor(inColor: Int, outColor: Int, txtColor: Int, bgDrawable: Int) {
        val dialog = mWaveBallProDialog
        if (dialog != null) {
            dialog.setColor(mContext, inColor, outColor, txtColor, bgDrawable)
        }
    }

    /**
     * 注册控件的点击事件
     */
    private fun registerTextViewOnClick(viewId: Int) {
        // The view must exist in the layout; findViewById returning null here would throw when
        // setting the listener.
        val view = findViewById<View>(viewId)
        view.setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view id; return@run leaves only this branch, not the activity.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        v?.run {
            when (viewId) {
                R.id.tv_table_code_set_person_info -> {//个人信息
                    PersonInfoActivity.start(this@TableCodeSettingActivity)
                }
                R.id.tv_table_code_set_forget -> {
                    alertForget()
                }
                R.id.tv_table_code_set_disconnected -> {//断开连接
                    if (mBleDevice == null) {
                        Utils.showToast(getString(R.string.device_not_connected))
                    } else {
                        // Asks for confirmation first, and the positive action runs only if a
                        // device is still held at that moment.
                        AlertDialog.Builder(this@TableCodeSettingActivity)
                            .setMessage(getString(R.string.sure_to_disconnect_this_device))
                            .setPositiveButton(getString(R.string.sure),
                                DialogInterface.OnClickListener { di, i ->
                                    mBleDevice?.run {
                                        // Disconnects, clears the connecting flag, resets
                                        // DemoCache.mManufacturerId to -1 and notifies all
                                        // observers with the device, then closes the dialog.
                                        BleConManagerUtil.autoDisconnect(mContext, mBleDevice!!)
                                        mBleDevice!!.isConnecting = false
                                        DemoCache.mManufacturerId = -1
                                        ObserverManager.getInstance()
                                            .notifyObserver(mBleDevice)   //发送通知
                                        if (di != null) {
                                            di.dismiss()
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.cancel),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        dialog?.dismiss()
                                    }
                                }).show()
                    }
                }
                R.id.tv_table_code_set_sendinfo -> {//发送指令
                    if (mBleDevice == null) {
                        Utils.showToast(getString(R.string.device_not_connected))
                    } else {
                        // An empty count does nothing; counts below 20 show a toast and stop
                        // there.
                        val count = findViewById<EditText>(R.id.etv_table_code_senddata_count).text.toString()
                        if (!StringUtils.isEmpty(count)) {
                            val sendCount = count.toInt()
                            if (sendCount < 20) {
                                Toast.makeText(mContext, "不能小于20", Toast.LENGTH_SHORT).show()
                                return@run
                            }
                            // The literal text "null" is passed as the upload path together with
                            // the entered count.
                            askUploadNow("null", sendCount)
                        }
                    }
                }
                R.id.tv_table_code_set_test -> {
                    BleConnectManager.requestBALANCEDConnectionPriority()
                }
                R.id.tv_table_code_manager_datas -> {//所有活动
                    AllActivitiesActivity.start(this@TableCodeSettingActivity)
                }
                R.id.tv_table_code_request_records -> {//手动请求记录
                    // The record list opens only while a device is held.
                    if (mBleDevice == null) {
                        return@run
                    }
                    D322ReqRecordListActivity.start(mContext)
                }
                R.id.tv_table_code_sensor_list -> {
                }
                R.id.tv_table_code_sensor_set -> {//传感器设置
                    // Without a device the click does nothing; otherwise the wheel sensor settings
                    // open.
                    if (mBleDevice == null) {

                    } else {
                        SensorSetWheelActivity.start(this@TableCodeSettingActivity)
                    }
                }
                R.id.tv_table_code_auto_upload -> {//自动上传
                    ReceiBleServiceUtil.startAutoUploadService(this@TableCodeSettingActivity)
                }
                R.id.rlayout_table_code_new_version -> {//固件升级
                    // A stored result with a link opens the update screen; with no result, a new
                    // query is tried if the network is online, still subject to the limits in
                    // requestNewestBin.
                    if (!StringUtils.isEmpty(mUploadBinResultBean?.fileDownLink)) {
                        CheckNewVersionActivity.start(mContext, mUploadBinResultBean!!)
                    } else if (mUploadBinResultBean == null) {
                        if (NetWorkUtil.isNetworkOnline(mContext)) {
                            requestNewestBin()
                        }else{
                            Utils.showToast(getString(R.string.no_network_now))
                        }
                    }else {
                        // Reached when a result is stored but its download link is empty.
                        Utils.showToast(getString(R.string.no_updates_currently))
                    }
                }
                R.id.tv_table_code_upload -> {//次数上传
                }
                R.id.btn_table_code_set_pri_set -> {//设置通信优先级
                    val priRadio =
                        findViewById<RadioGroup>(R.id.radiog_table_code_set_pri)
                    // High and low map to their priorities; any other choice, including none,
                    // requests balanced priority.
                    if (priRadio.checkedRadioButtonId == R.id.raidb_table_code_set_pri_high) {
                        BleConnectManager.requestHighConnectionPriority()
                    } else if (priRadio.checkedRadioButtonId == R.id.raidb_table_code_set_pri_low) {
                        BleConnectManager.requestLowConnectionPriority()
                    } else {
                        BleConnectManager.requestBALANCEDConnectionPriority()
                    }
                }
                R.id.btn_table_code_set_mtu -> {//设置Mtu
                    val mtu = findViewById<EditText>(R.id.etv_table_code_setmtu_count).text.toString()
                    setMtu(mtu.toInt())
                }
            }
        }

    }

    /**
     * Acts on DemoCache.maBiaoDevice rather than mBleDevice, and only when
     * DemoCache.isMaBiaoDevice accepts it.
     */
    fun setMtu(mtu: Int) {
        val bleDveice = DemoCache.maBiaoDevice
        if (bleDveice == null) {
            return
        }
        if (!DemoCache.isMaBiaoDevice(bleDveice)) {
            return
        }
        BleManager.getInstance().setMtu(bleDveice, mtu, TableCodeSetMtuCallback(mtu))
    }

    /**
     * Stops observer callbacks and both receiver registrations made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        ObserverManager.getInstance().deleteObserver(this)
        unRegisterProgressReceiver()
    }

    /****************************************************************************/
    /**
     * 忘记设备
     */
    private fun alertForget() {
        // No dialog is built once the activity is finishing.
        if (isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(this@TableCodeSettingActivity)
            .setMessage(getString(R.string.sure_to_forget_this_device))
            .setPositiveButton(
                getString(R.string.sure),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Re-runs the link check so a device connected since the screen opened is
                        // taken into account.
                        checkIsLinkS()
                        var name: String? = null
                        var mac: String? = null
                        if (mBleDevice != null) {
                            name = mBleDevice!!.name
                            mac = mBleDevice!!.mac
                            LogUtil.e("===========断开连接前发送0配对码=====")
                            // With a live device, a false connect result is sent before the saved
                            // data is removed and the device disconnected.
                            BleConManagerUtil.sendConnectResult(mContext, mBleDevice!!, false)
                        } else if (mDeviceSavedBean != null) {
                            name = mDeviceSavedBean!!.deviceName
                            mac = mDeviceSavedBean!!.deviceMac
                            // Result code 110 is set only on the saved-bean path; the live-device
                            // path sets no result here.
                            this@TableCodeSettingActivity.setResult(ActivityResult_ResultType)
                        }

                        // With a MAC from either source, the first-connect flag is cleared and the
                        // saved device info removed under that name and MAC.
                        if (mac != null) {
                            LogUtil.e("------alertForget---设为没有输入过配对码--并且--删除保存的马鞍包信息---")
                            //删除保存的马鞍包信息
                            PreferenceBleConed.saveFirstConnectMaBiao(mContext, mac, false)
                            BleConManagerUtil.removeSavedDeviceInfo(
                                mContext,
                                name, mac
                            )
                        }

                        if (dialog != null) {
                            dialog.dismiss()
                        }

                        // With a live device the screen stays open and the disconnect reaches
                        // disConnected; without one the activity finishes directly.
                        if (mBleDevice != null) {
                            BleManager.getInstance().disconnect(mBleDevice)
                        } else {
                            finish()
                        }
                    }
                }).setNegativeButton(
                getString(R.string.cancel),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                }
            )

        builder.show()
    }

    /**
     * Not cancelable, so the only way out is the button, which also closes the activity.
     */
    private fun disconnectedDialog() {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this@TableCodeSettingActivity)
                .setMessage(getString(R.string.device_disconnected))
                .setPositiveButton(
                    getString(R.string.i_knows),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                            finish()
                        }
                    }
                ).setCancelable(false)
            builder.show()
        }
    }

    /**
     * 找到最新版本，弹窗下载
     */
    private fun findNewVersionDialog(url: String) {
        // No dialog is built once the activity is finishing.
        if (isFinishing) {
            return
        }
        LogUtil.e("http", "------弹窗下载确认框--------url=$url")
        val builder = AlertDialog.Builder(this@TableCodeSettingActivity)
            .setMessage(getString(R.string.find_new_version_update))
            .setPositiveButton(getString(R.string.sure),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, which: Int) {
                        // The download starts only when every requested write permission is
                        // granted; a partial grant does nothing.
                        XXPermissions.with(mContext)
                            .permission(
                                PermissionSdkUtil.getWritePermission()
                            ).request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                    if (allGranted) {
                                        downloadFile(url)
                                    }
                                }
                            })
                    }
                }).setNegativeButton(
                getString(R.string.cancel)
            ) { di, i ->
                if (di != null) {
                    di.dismiss()
                }
            }
        builder.show()
    }

    /**
     * 询问是否需要立即上传
     */
    fun askUploadNow(path: String, count: Int) {
        // No dialog is built once the activity is finishing.
        if (isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(this@TableCodeSettingActivity)
            .setMessage(getString(R.string.is_update_to_codetable_now))
            .setPositiveButton(getString(R.string.sure)
            ) { di, i ->
                val intent = Intent(mContext, ReceiverBleDataService::class.java)
                // ReceiverBleDataService receives the path and count as "UploadFile" and
                // "UploadFileSize" extras.
                intent.putExtra("UploadFile", path)
                intent.putExtra("UploadFileSize", count)
                startService(intent)
            }.setNegativeButton(
                getString(R.string.cancel)
            ) { di, i ->
                if (di != null) {
                    di.dismiss()
                }
            }
        builder.show()
    }

    var countTest = 0;

    /**
     * Set in onLoadUploadData only when the matched result has a download link, and read by the
     * new-version click.
     */
    var mUploadBinResultBean: UploadBinResultBean? = null
    var mRefreshWaveBallProTime: Long = 0

    companion object {
        /**
         * Sent with setResult after forgetting a device known only through the saved bean.
         */
        const val ActivityResult_ResultType = 110 //忘记设备后返回的结果码

        /**
         * Selects the branch in onLoadUploadData that stores the result and shows the version tag
         * instead of opening the download dialog.
         */
        val CheckNewVersionInNewActivity = true

        /**
         * The saved bean is packed into the intent only when non-null; the caller's requestType
         * comes back with the result, such as 110 after forgetting.
         */
        fun start(activity: Activity, bleDevice: DeviceSavedBean?, requestType: Int) {
            val it = Intent(activity, TableCodeSettingActivity::class.java)
            bleDevice?.run {
                val bundle = Bundle()
                bundle.putParcelable("DeviceSavedBean", this)
                it.putExtras(bundle)
            }
            activity.startActivityForResult(it, requestType)
        }

    }

    /**
     * Sends the hardware data request for this activity; initView posts it twice through mHandler,
     * and the receiver cancels the pending copy on the first "ReadHardwaveData" reply.
     */
    private var Runnable_RequestHardWareData: Runnable? = Runnable {
        SendCallMsgToSifi.getInstance().sendRequestCodeHardwareData(this@TableCodeSettingActivity)
    }

    /**
     * Queries the server for the newest firmware, skipping all work while a firmware transfer is
     * in progress.
     */
    private fun requestNewestBin() {
        if (DemoCache.mTransmissionFirmwareUpgrade) {
            return
        }
        // Five attempts at most: the counter rises before the data checks, so calls that return
        // early for missing data also count.
        if (mRequestNewestBinCount >= 5) {
            return
        }
        mRequestNewestBinCount++

        if (DemoCache.isUpgradeD332(mBleDevice)) {
            // For this upgrade case the software version is forced to "0.0.0", replacing any
            // reported value and meeting the version condition below.
            mHwSoftWareVersion = "0.0.0"
        }
        // Unit type, platform and at least one of hardware or software version are required; for
        // example, unit type and platform with only a software version is enough.
        if (StringUtils.isEmpty(mHWUnitType)
            || StringUtils.isEmpty(mHWPlatForm)
            || (StringUtils.isEmpty(mHWVersion) && StringUtils.isEmpty(mHwSoftWareVersion))
        ) {
            return
        }
        // Without a held device no query is sent, even when all hardware values are present.
        if (mBleDevice == null) {
            return
        }

        // The answer comes back through onLoadUploadData, which checks it against the same
        // platform and unit type.
        mRequestUploadBinModel.requestUploadData(
            mHWPlatForm, mHWUnitType, mHWVersion, mHWDate, mHwSoftWareVersion
        )

    }

}
