/*
 * Lets the user scan for one chosen kind of Bluetooth LE device and connect it: code table, riding
 * platform, power, heart, step or speed, as passed to start. initView uses setIcon to pick the
 * icon, title and service code, checks permissions, and registers a receiver for scan and
 * connection broadcasts; those broadcasts fill BleDevicesAdapter and drive the scan animation.
 * Tapping an entry hands the device to FindBleService, and the outcome returns as further
 * broadcasts. For the code-table type, a device not yet verified must first pass a pairing-code
 * dialog. The screen closes itself only after a connection the user started by tapping, and
 * onDestroy undoes every registration made while it ran.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.model.ScanRecord
import com.clj.fastble.utils.UuidUtils
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseBleActivity
import com.valdetra.smartmeter.comm.Observer
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.service.BleConnect.BleConManagerUtil
import com.valdetra.smartmeter.service.FindBleService
import com.valdetra.smartmeter.setting.adapter.BleDevicesAdapter
import com.valdetra.smartmeter.utils.BlePermissionUtil
import com.valdetra.smartmeter.utils.BluetoothUtils
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.widget.SpreadView

/**
 * type: 0- 码表；1- 骑行台；2- 功率计 ；3- 心率带 ；4- 步频；5- 速度
 */


class ConnectCodeTableActivity : BaseBleActivity(), View.OnClickListener, Observer {

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult,
     * so both places must keep the same value.
     */
    private val RequestBlueToothPermissonCode = 13
    var bleReceiver: BleBroadcastReceiver? = null
    /**
     * True from the scan-started broadcast until the scan-finished broadcast; onClick reads it to
     * decide between stopping and restarting a scan.
     */
    var isScaning = false
    var mAnimation: Animation? = null
    var mAdapter: BleDevicesAdapter? = null
    lateinit var imgIcon: ImageView
    lateinit var tvScanTitle: TextView
    lateinit var imgScanAnim: ImageView
    lateinit var recyclerView: RecyclerView
    lateinit var spreadView: SpreadView
    lateinit var tvNoDeviceTip: TextView
    /**
     * Service code that advertised 16-bit service UUIDs are compared with in checkTypeCode. The
     * default equals the code-table case, and setIcon overwrites it according to mType.
     */
    var mTypeCode = "0x6473"
    /**
     * Set only when the user taps a device. connectSuccess and addConnected close the screen only
     * if it is true, so connections not started from this list leave the screen open.
     */
    var clickDeviceConnect = false

    companion object {
        const val DeviceType_CodeTable = 0

        const val DeviceType_Riding = 1
        const val DeviceType_Power = 2
        const val DeviceType_Heart = 3
        const val DeviceType_Step = 4
        const val DeviceType_Speed = 5

        /**
         * Puts the type under the "DeviceType" key that initView reads; one of the DeviceType_
         * constants is expected, and any other value leaves setIcon without a matching branch.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, ConnectCodeTableActivity::class.java)
            intent.putExtra("DeviceType", type)
            context.startActivity(intent)
        }
    }

    /**
     * A missing "DeviceType" extra leaves this at 0, which is DeviceType_CodeTable.
     */
    var mType = 0

    override fun contentViewId1(): Int {
        return R.layout.activity_connect_code_table
    }

    override fun initView() {
        if (intent.hasExtra("DeviceType")) {
            mType = intent.getIntExtra("DeviceType", 0)
        }
        ObserverManager.getInstance().addObserver(this)
        imgIcon = findViewById(R.id.img_connect_code)
        tvScanTitle = findViewById(R.id.tv_connect_scan_title)
        imgScanAnim = findViewById(R.id.img_connect_code_scan)
        recyclerView = findViewById(R.id.recyclerview_connect_codes)
        tvNoDeviceTip = findViewById(R.id.tv_connect_code_notip)
        spreadView = findViewById(R.id.spreadview_connect_scan)
        mAnimation = AnimationUtils.loadAnimation(mContext, R.drawable.animated_rotate_search_device)
        setIcon()
        // Created after setIcon, so the adapter receives the service code for the chosen type
        // rather than the field's default.
        mAdapter = BleDevicesAdapter(mTypeCode)
        recyclerView.adapter = mAdapter


        // Without Bluetooth permission, the user first sees an explanation dialog that leads to
        // the system request; otherwise checkPermissions runs straight away.
        if (!BlePermissionUtil.isAllowBlePermission(mContext)) {
            showRequestPermissionDialog()
        } else {
            checkPermissions()
        }
        // The receiver is registered regardless of the permission outcome, so the broadcast
        // handlers must tolerate arriving before any scan was started here.
        initReceiverView()
    }

    private fun initReceiverView() {
        imgScanAnim.setOnClickListener(this)

        // The item-click listener needs mAdapter, which initView created before calling this
        // method.
        registerListener()
        bleReceiver = BleBroadcastReceiver()
        val filter = IntentFilter()
        // These action strings must match the sender's exactly, spelling included, or the matching
        // branch in BleBroadcastReceiver never runs.
        filter.addAction("com.valdetra.smartmeter.BLEScan_Stared")
        filter.addAction("com.valdetra.smartmeter.BLEScan_Scaning")
        filter.addAction("com.valdetra.smartmeter.BLEScan_Finished")
        filter.addAction("com.valdetra.smartmeter.BLEScan_Connected")
        filter.addAction("com.valdetra.smartmeter.BLEScan_StartConnect")
        filter.addAction("com.valdetra.smartmeter.BLEScan_ConnectFail")
        filter.addAction("com.valdetra.smartmeter.BLEScan_DisConnected")
        registerNewReceiver(bleReceiver!!, filter)
    }

    private fun registerNewReceiver(mReceiver: BroadcastReceiver, intentFilter: IntentFilter) {
        // From API 33 on, a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33 /*TIRAMISU*/) {
            registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, intentFilter)
        }
    }

    /**
     * Maps each broadcast action to a handler on this activity. Every branch except scan started
     * and scan finished reads a BleDevice from the "BleDevice" extra, and the connection branches
     * ignore a broadcast without one.
     */
    inner class BleBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            if ("com.valdetra.smartmeter.BLEScan_Stared" == intent.action) {
                onScanStarted()
            } else if ("com.valdetra.smartmeter.BLEScan_Scaning" == intent.action) {
                val bleDevice = intent.getParcelableExtra<BleDevice>("BleDevice")
                refreshScanningView(bleDevice)
            } else if ("com.valdetra.smartmeter.BLEScan_Finished" == intent.action) {
                onScanFinished()
            } else if ("com.valdetra.smartmeter.BLEScan_Connected" == intent.action) {
                val bleDevice = intent.getParcelableExtra<BleDevice>("BleDevice")
                bleDevice?.let {
                    onConnectSuccess(bleDevice)
                    refreshScanningView(bleDevice)//连接成功也是同时在扫描状态，要刷新
                }
            } else if ("com.valdetra.smartmeter.BLEScan_StartConnect" == intent.action) {
                val bleDevice = intent.getParcelableExtra<BleDevice>("BleDevice")
                LogUtil.e("FastBle", "--开始连接码表--${bleDevice != null}")
                bleDevice?.let {
                    onStartConnect(bleDevice)
                }
            } else if ("com.valdetra.smartmeter.BLEScan_ConnectFail" == intent.action) {
                val bleDevice = intent.getParcelableExtra<BleDevice>("BleDevice")
                LogUtil.e("FastBle", "--连接码表-失败-${bleDevice != null}")
                bleDevice?.let {
                    onConnectFail(bleDevice)
                }
            } else if ("com.valdetra.smartmeter.BLEScan_DisConnected" == intent.action) {
                val bleDevice = intent.getParcelableExtra<BleDevice>("BleDevice")
                bleDevice?.let {
                    onDisConnected(bleDevice)
                }
            }
        }
    }

    /**
     * Closes the screen when a connected device matches the service code of this screen and the
     * user started the connection from the list.
     */
    override fun addConnected(bleDevice: BleDevice?) {
        bleDevice ?: return
        if (checkTypeCode(bleDevice) && clickDeviceConnect) {
            finish()
        }
    }

    private fun registerListener() {
        mAdapter?.setOnItemClickListener(object : BleDevicesAdapter.OnItemClickHandler {
            override fun onItemClick(bleDevice: BleDevice) {
                // Code-table devices get extra checks: one already in the device list, or any time
                // the stored code-table device is connected, is refused with a toast and no
                // connection attempt.
                if (DemoCache.isMaBiaoDevice(bleDevice)) {
                    if (DemoCache.isInDeviceList(bleDevice)) {
                        Utils.showToast(getString(R.string.cannot_connect_mabiao_again_tip))
                        return
                    }
                    if (BleManager.getInstance().isConnected(DemoCache.getMaBiaoDevice())) {
                        Utils.showToast(getString(R.string.this_code_is_connected))
                        return
                    }
                }

                clickDeviceConnect = true
                // Scanning stops before the connection is handed to the service; its progress is
                // then reported through the StartConnect, Connected and ConnectFail broadcasts.
                BleManager.getInstance().cancelScan()
                val intent =
                    Intent(applicationContext, FindBleService::class.java)
                val bundle = Bundle()
                bundle.putParcelable(
                    "ConnectBleDevice",
                    bleDevice
                )
                intent.putExtras(bundle)
                // From Android O on, a service that must keep running while the app is in the
                // background has to be started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    startForegroundService(intent)
                } else {
                    startService(intent)
                }
            }
        })
    }

    /**
     * The connecting flag on the BleDevice drives the adapter's per-row state, so each connection
     * handler sets it before calling changeConnectState.
     */
    private fun onStartConnect(bleDevice: BleDevice) {
        bleDevice.connecting = true
        LogUtil.e("FastBle", "--开始连接码表---更新码表状态-")
        mAdapter?.changeConnectState(bleDevice)
    }

    private fun onConnectFail(bleDevice: BleDevice) {
        bleDevice.connecting = false
        mAdapter?.changeConnectState(bleDevice)
        Utils.showToast(getString(R.string.connect_fail))
    }

    private fun onConnectSuccess(bleDevice: BleDevice) {
        bleDevice.connecting = false
        mAdapter?.changeConnectState(bleDevice)
        // 0 is DeviceType_CodeTable. A code table connects without the dialog if
        // isFirstConnectedMaBiao is true for its MAC or the device is in an upgrading state. The
        // same flag is saved as true after a correct code in afterConnectedAlert, so a verified
        // device skips the dialog next time.
        if (mType == 0) {
            if (PreferenceBleConed.isFirstConnectedMaBiao(mContext, bleDevice.mac) || DemoCache.isUpgradingStatusDeviceLSEC(
                    bleDevice
                )
            ) {
                BleConManagerUtil.sendConnectResult(mContext, bleDevice, true)
                connectSuccess(bleDevice)
            } else {
                afterConnectedAlert(bleDevice)
            }
        } else {
            // All other device types report success at once, with no pairing step.
            BleConManagerUtil.sendConnectResult(mContext, bleDevice, true)
            connectSuccess(bleDevice)
        }
    }

    private fun onDisConnected(bleDevice: BleDevice) {
        bleDevice.connecting = false
        mAdapter?.changeConnectState(bleDevice)
    }


    /**
     * Pairing check for a code table: a random code is sent to the device and the user must type
     * the same value. Only an exact match of code.toString() with the typed text passes, so extra
     * spaces fail. Cancel reports a failed connection result and resets the row; the dialog cannot
     * be dismissed any other way.
     */
    private fun afterConnectedAlert(bleDevice: BleDevice) {
        val code = NumberUtil.getRandom4No()
        LogUtil.e("----首次连接码表的验证码------")
        SendCallMsgToSifi.getInstance().sendPairingCodeToSifi(this, bleDevice, code)
        val builder = AlertDialog.Builder(this!!)
        val dialog = builder.create()
        val view =
            View.inflate(this, R.layout.item_dialog_askcode_after_connect, null)
        dialog.setView(view)
        dialog.setCancelable(false)
        val tvErrorTip =
            view.findViewById<TextView>(R.id.tv_dialog_pairing_code_error)
        val etvCode = view.findViewById<EditText>(R.id.etv_dialog_ask_code)
        val btnCancel = view.findViewById<TextView>(R.id.btn_dialog_ask_cancel)
        val btnSure = view.findViewById<TextView>(R.id.btn_dialog_ask_sure)
        val tvPairingCodeTip = view.findViewById<TextView>(R.id.tv_dialog_pairing_code_tip)

        // hide the error tip again once the user edits the code
        etvCode.addTextChangedListener(afterTextChanged = {
            tvErrorTip.visibility = View.INVISIBLE
        })
        btnSure.setOnClickListener {
            val s = etvCode.getText().toString()
            if (code.toString() == s) {
                dialog.dismiss()
                // Recording the MAC here is what lets onConnectSuccess skip this dialog on a later
                // connection of the same device.
                PreferenceBleConed.saveFirstConnectMaBiao(mContext, bleDevice.mac, true)
                BleConManagerUtil.sendConnectSuccessCmd(this!!, bleDevice)
                BleConManagerUtil.sendConnectSuccessWidthNoCode(this!!, bleDevice)
                connectSuccess(bleDevice)
            } else {
                tvErrorTip.visibility = View.VISIBLE
            }
        }
        btnCancel.setOnClickListener {
            BleConManagerUtil.sendConnectResult(this, bleDevice, false)
            bleDevice.connecting = false
            mAdapter?.changeConnectState(bleDevice)
            dialog.dismiss()
        }
        // Showing a dialog on a finishing activity would fail, so the dialog is skipped if the
        // screen is already closing.
        if (!isFinishing) {
            dialog.show()
        }
    }


    /**
     * Clears the connecting state, then closes the screen only for a connection the user started
     * from the list.
     */
    private fun connectSuccess(bleDevice: BleDevice) {
        bleDevice.connecting = false
        mAdapter?.changeConnectState(bleDevice)
        if (clickDeviceConnect) {
            finish()
        }
    }


    private fun stopFindBleService() {
        BleConManagerUtil.stopFindBleService(mContext)


    }


    /**
     * Created during field initialisation, so it uses the looper of the thread that built the
     * activity. Each message refreshes the adapter's devices and reschedules itself 1000 ms later;
     * the loop stops only when onDestroy removes its messages.
     */
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            mAdapter?.refreshValidityScanTimeDevice()
            this.sendEmptyMessageDelayed(0, 1000)
        }
    }

    override fun onClick(v: View?) {
        if (v == imgScanAnim) {
            // Stopping a scan clears the animation and cancels scanning but leaves isScaning
            // unchanged. Starting again clears the old list first, then goes through
            // checkPermissions.
            if (isScaning) {
                imgScanAnim.clearAnimation()
                BleManager.getInstance().cancelScan()
                spreadView.setStop(true)
            } else {
                mAdapter?.clearScanDevice()
                mAdapter?.notifyDataSetChanged()
                checkPermissions()
            }
        }
    }

    override fun onPermitBlePermissionAndScan() {
        // Scans only when permissions are granted and Bluetooth is on, and starts the
        // once-a-second refresh loop at the same time.
        if (BlePermissionUtil.isAllowBlePermissionAndOpenBluetooth(this)) {
            LogUtil.e("-----开始搜索蓝牙--------")
            BleConManagerUtil.startScan(mContext)
            mHandler.sendEmptyMessage(0)
        } else {
            LogUtil.e("-----权限不足或者没打开蓝牙，不能搜索蓝牙--------")
        }
    }

    fun onScanStarted() {
        isScaning = true
        imgScanAnim.startAnimation(mAnimation)
        spreadView.setStop(false)
    }

    /**
     * Non-connectable devices are dropped first. Code-table screens accept devices that pass
     * isMyDeviceLSEC; every other type accepts devices whose advertised service code matches
     * mTypeCode. Each accepted device triggers a full list redraw and an update of the empty-list
     * tip.
     */
    private fun refreshScanningView(bleDevice: BleDevice?) {
        bleDevice ?: return
        if (!BluetoothUtils.isCanConnectable(bleDevice)) {
            return
        }
        if (mType == DeviceType_CodeTable) {
            if (BluetoothUtils.isMyDeviceLSEC(bleDevice)) {

                mAdapter?.addDevice(bleDevice)
                mAdapter?.notifyDataSetChanged()
                checkScanDeviceVisable()
            }
        } else {
            if (checkTypeCode(bleDevice)) {
                mAdapter?.addDevice(bleDevice)
                mAdapter?.notifyDataSetChanged()
                checkScanDeviceVisable()
            }
        }
    }

    private fun onScanFinished() {
        isScaning = false
        // The non-null assertion relies on mAdapter having been set in initView.
        val count = mAdapter?.itemCount!!
        // With no devices found, the rotating animation and spread view keep running after the
        // scan ends; they stop only when the list is non-empty.
        if (count > 0) {
            imgScanAnim.clearAnimation()
            spreadView.setStop(true)
        }
        checkScanDeviceVisable()
    }


    private fun requestBluePermission() {
        requestPermissions(BlePermissionUtil.getBluetoothPermissions(), RequestBlueToothPermissonCode)
    }

    private fun showRequestPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.warn_tip))
        builder.setMessage(getString(R.string.need_to_allow) + getString(R.string.app_name) + getString(R.string.check_connect_and_location_permission))
        builder.setIcon(R.mipmap.ic_launcher_round)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.sure)

        ) { dialog, which ->
            dialog.dismiss()
            // Below Android S only fine location is requested; from S on, the list from
            // getBluetoothPermissions is requested. Declining the dialog closes the screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                requestFineLocationPermission()
            } else {
                requestBluePermission()
            }
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            dialog.dismiss()
            finish()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RequestBlueToothPermissonCode) {
            LogUtil.e("----没有蓝牙权限，申请--onRequestPermissionsResult------")
            // An empty result array, as on a cancelled request, does nothing. Any single denied
            // permission returns before the BLE manager is initialised, so scanning stays off.
            if (grantResults != null && grantResults.isNotEmpty()) {
                for (result in grantResults.indices) {
                    LogUtil.e("----没有蓝牙权限，申请--onRequestPermissionsResult------grantResults[result]==" + grantResults[result])
                    if (result >= 0 && grantResults[result] != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.e("----没有蓝牙权限，申请--onRequestPermissionsResult---拒绝了权限，退出应用---")
                        return
                    }
                }
                //初始化了蓝牙
                (application as App).initBleManager()
                checkPermissions()
            }
        }
    }

    /**
     * Parses the raw advertisement bytes and reduces each advertised 128-bit service UUID to its
     * 16-bit form, prefixed with "0x". The comparison ignores case, so if the conversion yields
     * 180d, the string 0x180d matches an mTypeCode of 0x180D.
     */
    private fun checkTypeCode(bleDevice: BleDevice): Boolean {
        val scanRecord = ScanRecord.parseFromBytes(bleDevice.scanRecord)
        // An unparseable record or an advertisement without service UUIDs never matches, even when
        // mTypeCode is empty.
        scanRecord ?: return false
        val serviceUuids = scanRecord.serviceUuids
        if (serviceUuids == null || serviceUuids.isEmpty()) {
            return false
        }
        val size = serviceUuids.size
        for (i in 0 until size) {
            val serverUUID = serviceUuids[i]
            val uuid = "0x" + UuidUtils.uuid128To16(serviceUuids[i].toString(), true)
            LogUtil.e("------serverUUID=" + serverUUID + "   uuid=" + uuid)
            if (!StringUtils.isEmpty(uuid) && uuid.equals(mTypeCode, true)) {
                return true
            }
            // An empty mTypeCode accepts any device that advertises at least one service UUID.
            if ("" == mTypeCode) {
                return true
            }
        }

        return false
    }

    /**
     * The list and the no-device tip are mutually exclusive, chosen by the adapter's item count.
     */
    private fun checkScanDeviceVisable() {
        val count = mAdapter?.itemCount!!
        if (count > 0) {
            recyclerView.visibility = View.VISIBLE
            tvNoDeviceTip.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            tvNoDeviceTip.visibility = View.VISIBLE
        }
    }

    /**
     * Sets icon, title and mTypeCode from mType. It must run before the adapter is built, because
     * the adapter takes mTypeCode when it is constructed.
     */
    private fun setIcon() {
        when (mType) {
            DeviceType_CodeTable -> {
                imgIcon.setImageResource(R.mipmap.ic_code_table_big)
                tvScanTitle.text = getString(R.string.search_code_table)
                mTypeCode = "0x6473"
            }
            DeviceType_Riding -> {
                imgIcon.setImageResource(R.mipmap.ic_riding_big)
                tvScanTitle.text = getString(R.string.riding_platform) + getString(R.string.search)
                mTypeCode = "0x1814"
            }
            DeviceType_Power -> {
                imgIcon.setImageResource(R.mipmap.ic_power_big)
                tvScanTitle.text = getString(R.string.power_meter) + getString(R.string.search)
                mTypeCode = "0x1818"
            }
            DeviceType_Heart -> {
                imgIcon.setImageResource(R.mipmap.ic_heart_big)
                tvScanTitle.text = getString(R.string.heart_rate_meter) + getString(R.string.search)
                mTypeCode = "0x180D"
            }
            DeviceType_Step -> {
                imgIcon.setImageResource(R.mipmap.ic_cadence_big)
                tvScanTitle.text = getString(R.string.step_frequency_device) + getString(R.string.search)
                mTypeCode = "0x1816"
            }
            DeviceType_Speed -> {
                imgIcon.setImageResource(R.mipmap.ic_device_speed_big)
                tvScanTitle.text = getString(R.string.speed_device) + getString(R.string.search)
                mTypeCode = "0x1816"
            }
        }
    }

    /**
     * Each step undoes something initView or a scan set up: the receiver, the self-rescheduling
     * handler loop, the scanning service, and the observer registration, so that no callback
     * reaches the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver)
        }
        mHandler.removeCallbacksAndMessages(null)
        stopFindBleService()
        ObserverManager.getInstance().deleteObserver(this)
    }

    override fun disConnected(bleDevice: BleDevice?) {
    }

}
