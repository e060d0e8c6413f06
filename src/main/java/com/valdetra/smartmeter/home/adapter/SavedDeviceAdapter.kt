/*
 * Lists saved external devices by name, each row with a connect button that reports the tapped
 * device to an optional listener. update swaps in the whole list and redraws every row, and
 * getItemCount reports 0 until a list is set.
 */
package com.valdetra.smartmeter.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.home.bean.DeviceSavedBean

class SavedDeviceAdapter : RecyclerView.Adapter<SavedDeviceAdapter.DeviceViewHolder>() {

    var mList: ArrayList<DeviceSavedBean>? = null
    /**
     * While this is null, taps on the connect button do nothing.
     */
    var mHandler: ExternalDeviceClickListener? = null

    interface ExternalDeviceClickListener {
        fun onConnectClick(device: DeviceSavedBean)
    }

    fun setOnExternalDeviceClickListener(handler: ExternalDeviceClickListener?) {
        mHandler = handler
    }

    fun update(list: ArrayList<DeviceSavedBean>?) {
        mList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_external_saved_devicce, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // This row is only bound once getItemCount reports a non-null list.
        val deviceBean = mList!![position]
        holder.tvName.text = deviceBean.deviceName
        // The device is read from mList when the button is pressed, not taken from deviceBean. If
        // update has replaced the list since binding, the entry at that position in the current
        // list is passed.
        holder.imgConnect.setOnClickListener {
            if (mHandler != null) mHandler!!.onConnectClick(
                mList!![position]
            )
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row binds before update is called.
        return mList?.size ?: 0
    }

    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgTab: ImageView
        var tvName: TextView
        var imgStatus: ImageView
        var imgConnect: ImageView

        init {
            imgTab = itemView.findViewById(R.id.img_device_icon)
            tvName = itemView.findViewById(R.id.tv_device_name)
            imgStatus = itemView.findViewById(R.id.img_device_tag)
            imgConnect = itemView.findViewById(R.id.img_device_connect)
        }
    }
}
