/*
 * Dialog button handler that only dismisses its dialog and ignores a null dialog.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.DialogInterface

class AlertForgetOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
