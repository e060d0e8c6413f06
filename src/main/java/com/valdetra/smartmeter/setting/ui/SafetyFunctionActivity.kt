/*
 * Shows the safety settings screen, from which the user opens the emergency SMS and emergency
 * contact editors and grants the permissions they need. On start it runs a chain of one-time
 * prompts. First comes a dialog for fine location (request code 100); once that is granted, a
 * dialog for SEND_SMS follows (request code 102). Each prompt stores a flag in
 * PreferencesOtherInfo when its button is tapped, so it is not shown again. onResume refreshes the
 * two status labels from the stored SMS text and contacts, so edits made in the child screens show
 * on return.
 */
package com.valdetra.smartmeter.setting.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.preference.PreferencesOtherInfo
import com.valdetra.smartmeter.utils.BleDataUtil
import com.valdetra.smartmeter.utils.JsonUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils

class SafetyFunctionActivity : BaseActivity() {

    /**
     * Bound in initView; reading any of these three before initView runs throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var tvPhoneNum: TextView
    lateinit var tvSmsStatus: TextView
    lateinit var tvSubTitle: TextView

    override fun contentViewId(): Int {
        return R.layout.activity_safety_function
    }

    override fun initView() {
        setTitleName(getString(R.string.safety_function))

        tvSmsStatus = findViewById(R.id.tv_safety_function_sms_status)
        tvPhoneNum = findViewById(R.id.tv_safety_function_contact_status)
        tvSubTitle = findViewById(R.id.title_sub_name)
        tvSubTitle.text = getString(R.string.safety_help)

        findViewById<View>(R.id.rlayout_safety_function_sms).setOnClickListener {

            if (lacksPermission(Manifest.permission.SEND_SMS)) {
                EmergencySmsActivity.start(this)
            } else {
                EmergencySmsActivity.start(this)
            }
        }

        findViewById<View>(R.id.rlayout_safety_function_contact).setOnClickListener {
            EmergencyContactActivity.start(this)}

        findViewById<View>(R.id.btn_safety_function_send).setOnClickListener {
            LogUtil.d("--------点击发送短信--------")
            // Sends the emergency SMS through BleDataUtil, passing fixed coordinate values rather
            // than a live location.
            BleDataUtil.sendSmsConntentWidthEmergencyContact(mContext,113.555555,22.666666)
        }

        // If the location prompt was never shown, show it. Otherwise go to the SMS prompt only
        // when location is already granted, so a user who denied location is not asked for SMS
        // from here.
        if(!PreferencesOtherInfo.isAskRequestLocationContact(this))
        {
            askRequestLocationPermission()
        }else{
            if(!lacksPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                requestSendSMSPermission()
            }
        }
        setListener()

    }

    private fun setListener() {
        tvSubTitle.setOnClickListener { SafetyHelpActivity.start(this) }
    }


    /**
     * The flag checked here is stored in askRequestSendSMSPermission when the dialog button is
     * tapped, whether or not the user then grants the permission.
     */
    private fun requestSendSMSPermission() {
        if(!PreferencesOtherInfo.isAskRequestSendSMS(mContext)) {

            askRequestSendSMSPermission();

        }
    }

    override fun onResume() {
        super.onResume()
        if (!StringUtils.isEmpty(PreferenceBleConed.getEmergencySmsContent(this))) {
            tvSmsStatus.setText(getString(R.string.added))
        } else {
            tvSmsStatus.text = ""
        }

        val contactList = JsonUtil.getInstance().getEmergencyContacts(this)
        // A null list and an empty list both clear the label; any stored contact shows the "added"
        // text.
        if (contactList == null || contactList.isEmpty()) {
            tvPhoneNum.text = ""
        } else {
            tvPhoneNum.setText(getString(R.string.added))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starting from isNotEmpty makes an empty result, as from a cancelled request, count as
        // not granted. For example, [GRANTED] gives true, while [] and [GRANTED, DENIED] both give
        // false.
        var isAllGrant = grantResults.isNotEmpty()
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGrant = false
                break
            }
        }
        when (requestCode) {
            // A location grant chains on to the SMS prompt; a denial ends the chain without a
            // message.
            100 -> {
                if (isAllGrant) {
                   requestSendSMSPermission();
                }
            }
            // Only an SMS denial is reported to the user.
            102 -> {
                if (!isAllGrant) {
                    Toast.makeText(mContext, getString(R.string.read_send_sms_rejected_tip), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * When location is already granted, no dialog appears and the asked flag stays unset.
     */
    private fun askRequestLocationPermission() {
        if (lacksPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The dialog is not cancelable, so its one button is the only way out; tapping it both
            // dismisses the dialog and starts the system request.
            AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.contact_request_location_permission_tip))
                .setPositiveButton(getString(R.string.i_knows)) { dialog, which ->
                    dialog.dismiss()
                    this.requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        100
                    )
                    PreferencesOtherInfo.saveAskRequestLocationContact(this,true);
                }.setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Same pattern as the location prompt, using code 102. Its result reaches
     * onRequestPermissionsResult, which only reacts to a denial.
     */
    private fun askRequestSendSMSPermission() {
        if (lacksPermission(Manifest.permission.SEND_SMS)) {
            AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.contact_request_location_permission_tip))
                .setPositiveButton(getString(R.string.i_knows)) { dialog, which ->
                    dialog.dismiss()
                    this.requestPermissions(
                        arrayOf(Manifest.permission.SEND_SMS),
                        102
                    )

                    PreferencesOtherInfo.saveAskRequestSendSms(this,true);
                }.setCancelable(false)
                .create()
                .show()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SafetyFunctionActivity::class.java))
        }
    }
}
