/*
 * Shows the start layout for one second, then opens MainActivity and finishes itself so that Back
 * does not return to this screen.
 */
package com.valdetra.smartmeter

import android.content.Intent
import android.os.Handler
import com.valdetra.smartmeter.base.BaseActivity

class StartActivity : BaseActivity() {
    override fun contentViewId(): Int {
        return R.layout.activity_start
    }

    override fun initView() {
        val mThis = this
        Handler().postDelayed(
            {
                startActivity(Intent(mThis, MainActivity::class.java))
                finish()
            }, 1000
        )
    }
}
