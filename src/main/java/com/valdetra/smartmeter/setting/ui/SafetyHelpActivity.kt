/*
 * Shows a static help screen with its layout and title only; start launches it from a Context, as
 * the safety screen's subtitle does.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity

class SafetyHelpActivity : BaseActivity() {

    override fun contentViewId(): Int {
        return R.layout.activity_safety_help
    }

    override fun initView() {
        setTitleName(getString(R.string.safety_help))
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SafetyHelpActivity::class.java))
        }
    }

}
