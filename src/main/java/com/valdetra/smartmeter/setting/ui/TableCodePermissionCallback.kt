/*
 * Handles the result of the permission request made before downloading url. When permissions are
 * granted, it colours the wave ball green and then calls activity.downloadFile(url). When they are
 * denied, a toast appears only if never is true; otherwise nothing happens.
 */
package com.valdetra.smartmeter.setting.ui

import com.hjq.permissions.OnPermissionCallback
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.utils.Utils

class TableCodePermissionCallback(private val activity:TableCodeSettingActivity,private val url:String)
    :OnPermissionCallback{
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        activity.setWaveBallColor(R.color.waveball_color_green_in, R.color.waveball_color_green_out, R.color.waveball_color_green_txt, R.mipmap.bg_waveball_green)
        activity.downloadFile(url)
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        if(never){
            Utils.showToast(activity.getString(R.string.need_write_external_storage_to_download_bin))
        }
    }
}
