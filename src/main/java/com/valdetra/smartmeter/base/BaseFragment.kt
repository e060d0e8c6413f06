/*
 * Base fragment with helpers its subclasses share. It sizes a status-bar placeholder view to the
 * system status bar height, checks whether Bluetooth is on and asks the user to turn it on if not,
 * and confirms and then deletes a ride record from whichever store holds it. The helpers keep no
 * state and read what they need from the Context or record passed in.
 */
package com.valdetra.smartmeter.base

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.DataSaveXmlUtil
import com.valdetra.smartmeter.utils.Utils

open class BaseFragment : Fragment() {

    /**
     * Looks up the platform's status_bar_height dimension by name in the android package and
     * returns it in pixels.
     */
    private fun getStatusBarHeight(context: Context): Int {
        val resources: Resources = context.resources
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /**
     * Layouts without a view_status_l view are left untouched. The new params are
     * LinearLayout.LayoutParams, so that view is expected to sit inside a LinearLayout.
     */
    open fun setStatusHeight(context: Context, view: View) {
        var statusBarView: View? = view.findViewById(R.id.view_status_l)
        if(statusBarView == null)
            return
        val height: Int = getStatusBarHeight(context)
        // Only a positive height is applied, so a zero result keeps the layout's own height.
        if (height > 0) {
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            statusBarView.layoutParams = layoutParams
        }
    }

    /**
     * Returns true only when the default adapter is already on. When it is off, the enable request
     * is launched and false is returned; no result comes back here, so the caller must check again
     * later.
     */
    protected fun checkBlutoothOpen(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (!adapter.isEnabled) {
            openBleEnable()
            return false
        }
        return true
    }

    protected open fun openBleEnable() {
        val bleEnable = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivity(bleEnable)
    }

    /**
     * Shows a confirm dialog in which Cancel only dismisses. Confirming deletes the record through
     * SqlSaveRecordsUtil or DataSaveXmlUtil, chosen by isDataBaseType; the XML store is keyed by
     * the record id as a string.
     */
    protected fun askDeleteInvalidData(context: Context, recordListBean: CycleRecordListBean) {
        AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_invalid_data_ask))
                .setPositiveButton(getString(R.string.sure)) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    if (recordListBean.isDataBaseType) {
                        SqlSaveRecordsUtil.getInstance().delectRecordData(context, recordListBean)
                    } else {
                        DataSaveXmlUtil.deleteRecord(context, recordListBean.id.toString())
                    }
                    // The broadcast is sent after the delete, so receivers of this action reload
                    // data that no longer holds the record.
                    context.sendBroadcast(Intent("com.valdetra.smartmeter.deleteDataFile"))
                    Utils.showToast(getString(R.string.delect_success))
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
                .create()
                .show()
    }
}
