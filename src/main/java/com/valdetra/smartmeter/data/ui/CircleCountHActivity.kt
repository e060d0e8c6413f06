/*
 * Screen that only inflates its layout and sets its title; start launches it from any Context. It
 * has no data loading or view logic of its own.
 */
package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.Intent

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity

class CircleCountHActivity : BaseActivity() {

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, CircleCountHActivity::class.java))
        }
    }

    override fun contentViewId(): Int = R.layout.activity_circle_count_hactivity

    override fun initView() {
        setTitleName(getString(R.string.circle_count))
    }
}
