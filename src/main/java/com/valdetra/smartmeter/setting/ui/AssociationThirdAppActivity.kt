package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Links the third-party training accounts. Only its start is here, which the ride detail screen
 * calls when no token is stored; the linking screen belongs to the settings area.
 */
class AssociationThirdAppActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AssociationThirdAppActivity::class.java))
        }
    }
}
