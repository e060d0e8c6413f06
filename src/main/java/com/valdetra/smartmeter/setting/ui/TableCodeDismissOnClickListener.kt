package com.valdetra.smartmeter.setting.ui

import android.content.DialogInterface

class TableCodeDismissOnClickListener:DialogInterface.OnClickListener{
    /**
     * Only closes the dialog; the button index is ignored.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

}
