/*
 * Shows the cycling code-table devices as a list of rows: first the device held in
 * DemoCache.maBiaoDevice, then the devices saved through JsonUtil, without repeating the one
 * already shown. The list is rebuilt from scratch by refreshView in several cases: when the view
 * is created, when the shared reconnectChange LiveData changes, when a test button is tapped, when
 * disConnected or addConnected is called, and when TableCodeSettingActivity returns result 110.
 * Each row shows whether its MAC is connected. If no device is connected, the row offers a
 * reconnect link. The link writes DemoCache.reConnectDeviceKey, sets reconnectChange to true and
 * starts FindBleService. The state is shared with the rest of the app through the static fields of
 * DemoCache.
 */
package com.valdetra.smartmeter.equipment.ui.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseFragment
import com.valdetra.smartmeter.home.bean.DeviceSavedBean
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.service.FindBleService
import com.valdetra.smartmeter.setting.ui.ConnectCodeTableActivity
import com.valdetra.smartmeter.setting.ui.TableCodeSettingActivity
import com.valdetra.smartmeter.utils.JsonUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils

import com.valdetra.smartmeter.viewmodel.MainViewModel

/**
 * Argument keys; newInstance writes them and onCreate reads them back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 我的设备，骑行码表页面
 */
class MyCycleDeviceFragment : BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Fetched from the activity's ViewModelProvider, so it is the same instance for every fragment
     * of that activity. It stays null if the fragment had no activity when initView ran.
     */
    var mMainViewModel: MainViewModel? = null

    /**
     * These views are assigned in initView, so refreshDeviceView must not run before onCreateView.
     */
    lateinit var rlayoutAdd: RelativeLayout
    lateinit var imgNoDevice: ImageView
    /**
     * Nullable, and refreshDeviceView returns early while it is null, so disConnected or
     * addConnected can arrive before the view exists without touching views.
     */
    var layoutCycleDevices: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_my_cycle_device, container, false);
        initView(view)
        return view
    }

    private fun initView(view: View) {
        rlayoutAdd = view.findViewById<RelativeLayout>(R.id.rlayout_device_add_riding)
        imgNoDevice = view.findViewById<ImageView>(R.id.img_device_add_nodevice)
        layoutCycleDevices = view.findViewById<LinearLayout>(R.id.layout_mycycle_devices)

        // Scoped to the activity so that reconnect state set here is seen by other observers of
        // the same activity.
        mMainViewModel = activity?.let { ViewModelProvider(it).get(MainViewModel::class.java) }

        rlayoutAdd.setOnClickListener {
            context?.let { it1 -> ConnectCodeTableActivity.start(it1, 0) };
        }
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. Every value
        // that is set, true or false, triggers a full rebuild.
        mMainViewModel?.reconnectChange!!.observe(viewLifecycleOwner, Observer {

            refreshView()

        })
        // Fills the list right away, without waiting for a LiveData value.
        refreshView()
        testSendCmd(view)
    }


    /**
     * Wires test buttons: one logs the DemoCache connection state, one forces a refresh, and two
     * send the status codes 102 and 101 through SendCallMsgToSifi.
     */
    fun testSendCmd(view: View) {
        val btnSendPhoneNum = view.findViewById<Button>(R.id.btn_send_cmd_phonenum);
        btnSendPhoneNum.setOnClickListener {
            val maBiaoDevice1 = DemoCache.maBiaoDevice
            val bleDeviceList = DemoCache.bleDeviceList
            if (maBiaoDevice1 != null) {
                LogUtil.e("------还有码表设备连着呢--------" + maBiaoDevice1.mac + "  " + maBiaoDevice1.name)
            } else {
                LogUtil.e("------设备为空，已经断开---------")
            }
            LogUtil.e("-----已经连上了的设备有多少？----------size=" + bleDeviceList.size)
        }
        val btnSendPhoneStatus = view.findViewById<Button>(R.id.btn_send_cmd_phone_status);
        btnSendPhoneStatus.setOnClickListener {
            refreshView()
        }
        val btnSendPhoneStatusCall = view.findViewById<Button>(R.id.btn_send_cmd_phone_call);
        btnSendPhoneStatusCall.setOnClickListener {
            SendCallMsgToSifi.getInstance().sendPhoneStatusToSifi(context, 102)
        }
        val btnSendPhoneStatusIdel = view.findViewById<Button>(R.id.btn_send_cmd_phone_idel);
        btnSendPhoneStatusIdel.setOnClickListener {
            SendCallMsgToSifi.getInstance().sendPhoneStatusToSifi(context, 101)
        }
    }

    private fun refreshView() {
        LogUtil.e("---刷新MyCycleDeviceFragmennt---------")
        refreshDeviceView()
    }

    //刷新设备内容
    private fun refreshDeviceView() {
        if (layoutCycleDevices == null) {
            return
        }
        // Clears the old rows first so that repeated refreshes don't stack duplicates. The empty
        // placeholder stays visible unless a row is added below.
        layoutCycleDevices!!.removeAllViews()
        imgNoDevice.visibility = View.VISIBLE

        val deviceSaves = JsonUtil.getInstance().getSavedDevices(context)
        var deviceSavedBeans: DeviceSavedBean? = null
        val maBiaoDevice = DemoCache.maBiaoDevice
        // Builds a bean for the current device from its live name, MAC and manufacturer value, so
        // it appears even if it was never saved.
        if (maBiaoDevice != null) {
            imgNoDevice.visibility = View.GONE
            deviceSavedBeans = DeviceSavedBean()
            deviceSavedBeans.deviceName = maBiaoDevice.name
            deviceSavedBeans.deviceMac = maBiaoDevice.mac
            deviceSavedBeans.logoManufactureType = DemoCache.getManufacturerValue(maBiaoDevice);
            addBleDeviceView(deviceSavedBeans)
        }
        if (deviceSaves != null && deviceSaves.isNotEmpty()) {
            imgNoDevice.visibility = View.GONE
            // Walks the saved list backwards. Example: connected B, saved [A, B, C] gives rows B
            // (connected), then C, then A.
            for (i in deviceSaves.indices.reversed()) {
                var deviceInfo = deviceSaves[i];
                if (deviceSavedBeans != null) {
                    // Skips the saved entry whose MAC matches the device already added above.
                    if (!StringUtils.isEmpty(deviceSavedBeans.deviceMac) && deviceSavedBeans.deviceMac.equals(deviceInfo.deviceMac)) {
                        //本身已经连上的了，不需要重复添加
                        continue;
                    }
                }
                addBleDeviceView(deviceInfo)
            }
        }
    }

    private fun addBleDeviceView(ble: DeviceSavedBean) {
        // Entries with an empty MAC produce no row.
        if (!StringUtils.isEmpty(ble.deviceMac)) {
            val deviceView = LayoutInflater.from(context).inflate(R.layout.part_cycle_device, null)
            // Tapping a row opens TableCodeSettingActivity with request code 15, which
            // onActivityResult checks for.
            deviceView.setOnClickListener {
                activity?.let { it1 ->
                    TableCodeSettingActivity.start(it1, ble, 15)
                }
            }
            layoutCycleDevices!!.addView(deviceView)
            // A null name becomes empty, which lets setDeviceData fall back to the connected
            // device's own name.
            var name = ""
            if (ble.deviceName != null) {
                name = ble.deviceName!!
            }
            setDeviceData(deviceView, name, ble.deviceMac!!)
        }
    }

    private fun setDeviceData(deviceView: View, name: String, deviceMac: String) {
        val rlayout = deviceView.findViewById<RelativeLayout>(R.id.rlayout_device_my_riding)
        val tvDeviceName = deviceView.findViewById<TextView>(R.id.tv_my_code_table_name)
        val tvDeviceTitle = deviceView.findViewById<TextView>(R.id.tv_my_code_table_title)
        val tvDeviceStatus = deviceView.findViewById<TextView>(R.id.tv_my_code_status)
        val tvDeviceMac = deviceView.findViewById<TextView>(R.id.tv_my_code_table_mac)
        val tvDeviceReconnect = deviceView.findViewById<TextView>(R.id.tv_my_code_table_reconnect)


        tvDeviceTitle.text = name
        tvDeviceMac.text = deviceMac
        val maBiaoDevice = DemoCache.maBiaoDevice

        // A row counts as connected only when its MAC equals the MAC of DemoCache.maBiaoDevice.
        if (maBiaoDevice != null && deviceMac == maBiaoDevice.mac) {
            //正解连接
            rlayout.setBackgroundResource(R.drawable.bg_radius_blue_105fff_8)
            tvDeviceStatus.text = getString(R.string.connected)
            tvDeviceReconnect.visibility = View.GONE
            if (StringUtils.isEmpty(name)) {
                tvDeviceTitle.text = maBiaoDevice.name
            }

        } else {
            rlayout.setBackgroundResource(R.drawable.bg_radius_gray_b3bdd5_8)
            tvDeviceStatus.text = getString(R.string.no_connect)
            // The reconnect link is shown only while no device at all is connected. Its text
            // switches to reconnecting only for the row whose MAC is reConnectDeviceKey and is not
            // needUpgradeDeviceKey. Otherwise it keeps the layout's text.
            if (maBiaoDevice == null) {
                tvDeviceReconnect.visibility = View.VISIBLE
                if (StringUtils.isEmpty(DemoCache.needUpgradeDeviceKey) || DemoCache.needUpgradeDeviceKey != deviceMac) {
                    //不是正在升级的设备
                    if (!StringUtils.isEmpty(DemoCache.reConnectDeviceKey)) {
                        //有正在重连的时候
                        if (DemoCache.reConnectDeviceKey == deviceMac) {
                            tvDeviceReconnect.text = getString(R.string.reconnecting)
                        }
                    }
                }
            } else {
                tvDeviceReconnect.visibility = View.GONE
            }
            // Attached to every non-connected row, even while the link is hidden.
            tvDeviceReconnect.setOnClickListener {
                LogUtil.e("FastBle", "--点击了重连按钮--")
                // Does nothing when checkBlutoothOpen returns false.
                if (!checkBlutoothOpen()) {
                    return@setOnClickListener
                } else {
                    // An upgrade of any device blocks reconnecting every row.
                    if (!StringUtils.isEmpty(DemoCache.needUpgradeDeviceKey)) {
                        //正在升级时不重连
                        return@setOnClickListener
                    }
                    tvDeviceReconnect.text = getString(R.string.reconnecting)
                    // The key is stored before reconnectChange is set. Setting the LiveData on the
                    // main thread makes the observer rebuild the rows at once, and the new row for
                    // this MAC reads the key to show the reconnecting text.
                    DemoCache.reConnectDeviceKey = deviceMac
                    mMainViewModel?.reconnectChange!!.value = true
                    val startFindService =
                        Intent(context, FindBleService::class.java)
                    // FindBleService receives the MAC under the extra name "ReConnectDeviceKey".
                    startFindService.putExtra("ReConnectDeviceKey", DemoCache.reConnectDeviceKey)
                    // From Android 8.0 on, the service is started as a foreground service. Such a
                    // service must then call startForeground itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context?.startForegroundService(startFindService);
                    } else {
                        context?.startService(startFindService);
                    }

                }
            }
        }
    }

    /**
     * 监听断开连接
     */
    fun disConnected(bleDevice: BleDevice) {
        // Rebuilds the list so the row that was connected turns gray and the reconnect links
        // appear.
        refreshView()
    }

    /**
     * 增加连接
     */
    fun addConnected(bleDevice: BleDevice) {
        // Resets reconnectChange only if it was ever set. The reset triggers the observer's
        // refresh, and the refresh below runs again regardless.
        if (mMainViewModel != null && mMainViewModel!!.reconnectChange.value != null) {
            mMainViewModel!!.reconnectChange.value = false
        }
        refreshView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 15 comes from a row tap. Only result code 110 causes a rebuild.
        if (requestCode == 15 && resultCode == 110) {
            refreshView()
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MyCycleDeviceFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MyCycleDeviceFragment().apply {
                // Packs both strings under the keys that onCreate reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
