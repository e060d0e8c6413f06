/*
 * Lets the user choose metric or imperial units, reading the current choice from the app-wide view
 * model held by App. Any change is written to that view model's value and stored in preferences
 * under "UnitKey". The starting button is checked before the listener is attached, so showing the
 * current choice does not save it again.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.preference.PreferencesOtherInfo
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

class UnitSelectActivity : BaseActivity() {

    /**
     * Lazy, so the cast to App runs only on first use in initView, after the activity has its
     * application.
     */
    private val appUnitViewModel: UnitAppViewModel by lazy {
        (application as App).appUnitViewModel
    }

    companion object {
        fun start(context: Context) {
            // Plain intent with no extras; the screen reads its state from the shared view model
            // instead.
            val intent = Intent(context, UnitSelectActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun contentViewId() = R.layout.activity_unit_select

    override fun initView() {
        setTitleName(getString(R.string.unit))

        // mUnitForImperial false means metric and true means imperial. A null
        // value (not yet set) falls to the else branch and checks imperial.
        if (appUnitViewModel.mUnitForImperial.value == false){//公制
            findViewById<RadioButton>(R.id.radiob_setting_unit_metric).isChecked = true
        }else{//英制
            findViewById<RadioButton>(R.id.radiob_setting_unit_imperial).isChecked = true
        }
        findViewById<RadioGroup>(R.id.radiog_setting_unit_select).setOnCheckedChangeListener{ _, checkedId ->
            if (checkedId == R.id.radiob_setting_unit_metric){
                // The shared value is set before saving, so observers of mUnitForImperial see the
                // change even if the preference write is slow.
                appUnitViewModel.mUnitForImperial.value = false
                PreferencesOtherInfo.saveKeyBooleanValue(this,"UnitKey",false)
                Log.d("UnitLog","=======选择公制=========")
            }else if (checkedId == R.id.radiob_setting_unit_imperial){
                appUnitViewModel.mUnitForImperial.value = true
                PreferencesOtherInfo.saveKeyBooleanValue(this,"UnitKey",true)
                Log.d("UnitLog","=======选择英制=========")
            }
        }
    }
}
