/*
 * Shows a dialog that explains why permissions are needed and, on confirmation, opens the
 * permission settings page through XXPermissions; nothing is shown for a null or empty permission
 * array.
 */
package com.valdetra.smartmeter.utils

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.hjq.permissions.XXPermissions
import com.valdetra.smartmeter.R

class PermissionDialogUtil {
    companion object {

        fun askPermission(mContext : Context,askContent : String,permissions : Array<String>?){
            if(permissions == null){return}
            // isNullOrEmpty also stops an empty array, so no dialog appears with nothing to
            // request.
            if(permissions.isNullOrEmpty()){return}
            AlertDialog.Builder(mContext)
                    .setMessage(askContent)
                    .setPositiveButton(mContext.getString(R.string.set_saved_permission_now)) { dialog, id ->
                        dialog.dismiss()
                        if(permissions != null)
                        XXPermissions.startPermissionActivity(mContext, permissions)
                    }
                    .setNegativeButton(mContext.getString(R.string.cancel)) { dialog, id -> dialog.dismiss() }
                    .create().show()
        }

    }
}
