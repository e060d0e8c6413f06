/*
 * Lets the user edit the emergency SMS text kept in PreferenceBleConed. initView puts the stored
 * text in the field when there is some and turns the title's sub-name view into a save button.
 * Tapping that button stores the field as typed, shows a toast and closes the screen.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.preference.PreferenceBleConed
import com.valdetra.smartmeter.utils.StringUtils

class EmergencySmsActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, EmergencySmsActivity::class.java))
        }
    }

    lateinit var etvSmsContent: EditText

    lateinit var tvSubTitle: TextView

    override fun contentViewId(): Int {
        return R.layout.activity_emergency_sms
    }

    override fun initView() {
        setTitleName(getString(R.string.my_sms))
        etvSmsContent = findViewById(R.id.etv_emergency_sms_content)

        tvSubTitle = findViewById(R.id.title_sub_name)

        tvSubTitle.text = getString(R.string.save)

        setListener()

        val smsContent = PreferenceBleConed.getEmergencySmsContent(this)
        // An empty stored value leaves the field as the layout defines it.
        if (!StringUtils.isEmpty(smsContent)) {
            etvSmsContent.setText(smsContent)
        }

    }

    private fun setListener() {
        tvSubTitle.setOnClickListener {
            saveSMSContent()
            Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun saveSMSContent() {
        // Saved as entered with no trimming, so an empty field overwrites stored content.
        val content = etvSmsContent.text.toString()
        PreferenceBleConed.saveEmergencySmsContent(this, content)
    }
}
