/*
 * Lets the user view and set the wheel size in mm for the paired cycle computer, keeping local
 * preferences and the device in step. initView reads the saved switch, takes the device from
 * DemoCache, and asks the device for record data, which carries the wheel value. It also registers
 * a receiver that applies values the device broadcasts back. Edits from the dialog or the reset
 * icon are range-checked, saved under SensorWheelValue, displayed and sent with
 * sendSetDataCmdToDevice. The switch only affects display and editing: when it is off the value
 * shows as dashes and the edit icon is hidden.
 */
package com.valdetra.smartmeter.setting.ui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.preference.PreferencesOtherInfo
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.window.dialog.EditValueDialog

class SensorSetWheelActivity : BaseActivity() {
    lateinit var imgEdit: ImageView
    lateinit var switch: Switch
    lateinit var tvValue: TextView
    lateinit var imgDefault: ImageView
    /**
     * Built once in initTipDialog and reused; its click callback is set again on each open.
     */
    var editDialog: EditValueDialog? = null
    /**
     * Current wheel value as text; updateWheelValue replaces a null or empty value with the
     * default.
     */
    var mWheelValue: String? = ""
    /**
     * Null when no device is cached. In that case no record request is sent and the edit icon
     * stays hidden even with the switch on.
     */
    var mBleDevice: BleDevice? = null
    // 默认轮径值
    val mDefaultWheelValue = 2070;
    override fun contentViewId(): Int {
        return R.layout.activity_sensor_set_wheel
    }


    override fun initView() {
        setTitleName(getString(R.string.sensor_set))
        imgEdit = findViewById(R.id.img_sensor_set_wheel_edit)
        switch = findViewById(R.id.switch_sensor_set_wheel)
        tvValue = findViewById(R.id.tv_sensor_set_wheel_value)
        imgDefault = findViewById(R.id.img_sensor_set_wheel_refresh)
        imgEdit.setOnClickListener {
            showEditValueDialog()
        }
        // Resets to the default; this does nothing when the current value is already 2070, because
        // of the equality check in setWheelDataAndSendToDevice.
        imgDefault.setOnClickListener {
            // 轮径：2070
            setWheelDataAndSendToDevice(null,mDefaultWheelValue.toString());
        }

        switch.setOnClickListener{
            updateSwitchStatus(switch.isChecked)
        }

        // Same key that updateSwitchStatus writes back on every toggle.
        val isSwitch = PreferencesOtherInfo.getBooleanValueByKey(this,"SensorWheelSwitch");
        if(switch!=null) {
            switch.isChecked = isSwitch
        }

        mBleDevice = DemoCache.maBiaoDevice
        initData();
        // Runs after initData so the loaded or default value is shown according to the switch; it
        // also saves the switch value again.
        updateSwitchStatus(isSwitch);
        initTipDialog()
        registerSetDataReceiver();
    }

    private fun initData() {
        mWheelValue = PreferencesOtherInfo.getValueByKey(this,
            "SensorWheelValue");
        // The device's answer arrives later through MainSetDataBroadcastReceiver, not as a return
        // value here.
        if(mBleDevice!=null) {
            // 请求记录数据--而在这个记录数据里会返回轮径数据
            SendCallMsgToSifi.getInstance().sendRequestRecordData(this, 1, mBleDevice);
        }
        updateWheelValue();
    }

    private fun updateSwitchStatus(isSwitch: Boolean) {
        PreferencesOtherInfo.saveKeyBooleanValue(this,
                "SensorWheelSwitch",isSwitch)
        if(imgEdit!=null) {
            if (isSwitch&&mBleDevice!=null) {
                imgEdit.visibility = View.VISIBLE
            } else {
                imgEdit.visibility = View.GONE
            }
        }

        updateWheelValue();
    }

    /**
     * For example, a null value with the switch on shows "2070mm"; with the switch off it shows
     * dashes whatever the value is.
     */
    private fun updateWheelValue() {
        if(StringUtils.isEmpty(mWheelValue)){
            mWheelValue = mDefaultWheelValue.toString();
        }
        if(tvValue!=null){
            if(switch.isChecked){
                tvValue.text = mWheelValue+"mm"
            }else{
                tvValue.text = "一一"
            }
        }
    }


    /**
     * show followed at once by hide makes the dialog create its views now, so later opens only
     * need show.
     */
    private fun initTipDialog() {
        editDialog = EditValueDialog(this)
        editDialog!!.show()
        editDialog!!.hide()
    }

    private fun showEditValueDialog() {
        if (!isFinishing && editDialog != null) {
            editDialog!!.setOnEditValueDialogClick { dialog, content ->

                if (!StringUtils.isEmpty(content)) {

                    setWheelDataAndSendToDevice(dialog,content!!);
                }

            }
            editDialog!!.setEditValue(mWheelValue);
            editDialog!!.show()
        }
    }

    /**
     * Unchanged input returns first, then the range check runs before anything is saved or sent.
     * For example, "2100" is saved, shown as 2100mm, sent as 2100 and closes the dialog, while
     * "10000" only shows the range toast and leaves the dialog open.
     */
    private fun setWheelDataAndSendToDevice(dialog: Dialog?, content: String) {
        if(content.equals(mWheelValue)){
            return;
        }
        val value = content.toInt()
        if(value<0||value>9999){
            // 失败
            Toast.makeText(this,getString(R.string.set_device_value_range),Toast.LENGTH_SHORT).show()
        }else{
            // 保存到本地
            mWheelValue = content;
            PreferencesOtherInfo.saveKeyWidthValue(mContext,"SensorWheelValue",content)
            updateWheelValue();
            // 发送给设备
            SendCallMsgToSifi.getInstance().sendSetDataCmdToDevice(this,content.toInt());
            dialog?.dismiss();
            Toast.makeText(this,getString(R.string.set_success),Toast.LENGTH_SHORT).show()

        }

    }

    /**
     * Pairs with registerSetDataReceiver in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterSetDataReceiver();
    }


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SensorSetWheelActivity::class.java))
        }
    }

    // 接收码表传回的轮径数据
    private var mSetDataToDeviceReceiver: MainSetDataBroadcastReceiver? = MainSetDataBroadcastReceiver()

    /**
     * Any value above zero replaces the shown wheel value but is neither saved to preferences nor
     * sent back. A value of zero, or a missing extra (default -1), is ignored.
     */
    inner class MainSetDataBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            val action = intent.action
            if ("com.valdetra.smartmeter.MaBiaoSettingData" == action) {
                val type = intent.getIntExtra("MBSettingType", -1)
                val value = intent.getIntExtra("MBSettingValue", -1)
                LogUtil.d("---收到码表传过来的轮径数据--value=$value")

                if(value>0){
                    mWheelValue = value.toString()
                    updateWheelValue();
                }



            }
        }
    }


    private fun registerSetDataReceiver() {

        val filters1 = IntentFilter("com.valdetra.smartmeter.MaBiaoSettingData")

        registerNewReceiver(mSetDataToDeviceReceiver, filters1)
    }

    private fun registerNewReceiver(mReceiver: BroadcastReceiver?, intentFilter: IntentFilter) {

        // From API 34, receivers registered at runtime must declare an export flag, so the call
        // changes with the SDK level.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(mReceiver, intentFilter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(mReceiver, intentFilter)
        }
    }

    private fun unRegisterSetDataReceiver() {
        if(mSetDataToDeviceReceiver!=null){
            unregisterReceiver(mSetDataToDeviceReceiver);
        }
    }



}
