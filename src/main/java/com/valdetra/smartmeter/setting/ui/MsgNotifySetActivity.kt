/*
 * Shows six switches for notification forwarding and keeps each one in step with a flag in
 * MsgNotifySwitchUtil. initView wires the views and restores the stored flags, and after that
 * every toggle is written back through onCheckedChanged. The master switch also depends on
 * NotifyPermissionManager: turned on with notification access enabled, it starts the notify
 * service and reveals the info layout. A click without access opens the access settings and forces
 * the switch back off. The five per-app switches only store their own flags.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.utils.MsgNotifySwitchUtil
import com.valdetra.smartmeter.utils.NotifyPermissionManager

/**
 * 消息通知设置
 */
class MsgNotifySetActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MsgNotifySetActivity::class.java))
        }
    }

    lateinit var allSwitch: Switch
    lateinit var callSwitch: Switch
    lateinit var smsSwitch: Switch
    lateinit var qqSwitch: Switch
    lateinit var wechatSwitch: Switch
    lateinit var facebookSwitch: Switch

    lateinit var layoutNofityInfo: LinearLayout

    override fun contentViewId(): Int {
        return R.layout.activity_msg_notify_set
    }

    override fun initView() {
        setTitleName(getString(R.string.set_msg_notify))
        // findView must run first because it registers the checked-change listener; the isChecked
        // assignments in initData then go through onCheckedChanged, so a restored true master flag
        // starts the service and shows the info layout.
        findView()
        initData()
    }

    private fun findView() {
        allSwitch = findViewById(R.id.switch_notify_set_all)
        callSwitch = findViewById(R.id.switch_notify_set_call)
        smsSwitch = findViewById(R.id.switch_notify_set_sms)
        qqSwitch = findViewById(R.id.switch_notify_set_qq)
        wechatSwitch = findViewById(R.id.switch_notify_set_wechat)
        facebookSwitch = findViewById(R.id.switch_notify_set_facebook)
        layoutNofityInfo = findViewById(R.id.layout_msg_notify_set_info)
        allSwitch.setOnCheckedChangeListener(this)
        callSwitch.setOnCheckedChangeListener(this)
        smsSwitch.setOnCheckedChangeListener(this)
        qqSwitch.setOnCheckedChangeListener(this)
        wechatSwitch.setOnCheckedChangeListener(this)
        facebookSwitch.setOnCheckedChangeListener(this)
    }

    private fun initData() {
        allSwitch.isChecked = MsgNotifySwitchUtil.allSwitchAble(mContext)
        callSwitch.isChecked = MsgNotifySwitchUtil.callSwitchAble(mContext)
        smsSwitch.isChecked = MsgNotifySwitchUtil.smsSwitchAble(mContext)
        qqSwitch.isChecked = MsgNotifySwitchUtil.qqSwitchAble(mContext)
        wechatSwitch.isChecked = MsgNotifySwitchUtil.wechatSwitchAble(mContext)
        facebookSwitch.isChecked = MsgNotifySwitchUtil.faceBookSwitchAble(mContext)

        // By the time this runs the switch has already toggled and reported through
        // onCheckedChanged; if access is missing, settings open and setting it false fires
        // onCheckedChanged again, which hides the layout and stores false.
        allSwitch.setOnClickListener {
            if (!NotifyPermissionManager.isNotifyEnabled(mContext)) {
                NotifyPermissionManager.notifyListenerSettings(mContext)
                allSwitch.isChecked = false
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == allSwitch) {
            // Both a checked state and granted access are needed to start the service; if either
            // is missing the info layout is hidden.
            if (isChecked && NotifyPermissionManager.isNotifyEnabled(mContext)) {
              NotifyPermissionManager.startNotifyService(mContext)
                layoutNofityInfo.visibility = View.VISIBLE
            } else {
                layoutNofityInfo.visibility = View.GONE
            }

            // Stored as toggled even when access is missing and the service was not started.
            MsgNotifySwitchUtil.allSwitchAble(mContext, isChecked)
        } else if (buttonView == callSwitch) {
            MsgNotifySwitchUtil.callSwitchAble(mContext, isChecked)
        } else if (buttonView == smsSwitch) {
            MsgNotifySwitchUtil.smsSwitchAble(mContext, isChecked)
        } else if (buttonView == qqSwitch) {
            MsgNotifySwitchUtil.qqSwitchAble(mContext, isChecked)
        } else if (buttonView == wechatSwitch) {
            MsgNotifySwitchUtil.wechatSwitchAble(mContext, isChecked)
        } else if (buttonView == facebookSwitch) {
            MsgNotifySwitchUtil.faceBookSwitchAble(mContext, isChecked)
        }
    }
}
