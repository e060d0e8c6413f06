/*
 * Binds saved BLE device records into list rows that show a name, a connection status, a
 * manufacturer logo and a reconnect button. The caller pushes a new list with uploadBleDevice and
 * calls refreshReconnectState when the cached reconnect or upgrade key changes, and both rebind
 * every row. Each bind reads DemoCache.maBiaoDevice: while any device is current, every reconnect
 * button is hidden, and only the row whose MAC matches reads connected. Clicks on the settings and
 * reconnect icons go to the listener set with setOnBleDeviceClickListener.
 */
package com.valdetra.smartmeter.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.config.LogoManufactureType
import com.valdetra.smartmeter.home.bean.DeviceSavedBean
import com.valdetra.smartmeter.utils.StringUtils

class BleDevicePagerAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mContext: Context
    /**
     * Nullable; getItemCount reports 0 for null, so onBindViewHolder is not called and its !! is
     * not reached.
     */
    var bleDevices:ArrayList<DeviceSavedBean>? = ArrayList()
    /**
     * Key of the row whose reconnect icon should spin; it is matched against either name plus MAC
     * or the MAC alone.
     */
    var reconnectingDeviceKey:String? = null
    /**
     * Optional; clicks are dropped while it is unset.
     */
    var mHandler:OnBleDeviceClickListener? = null

    init {
        this.mContext = context
    }

    fun uploadBleDevice(bleDevices:ArrayList<DeviceSavedBean>?) {
        // Keeps the caller's list reference instead of copying it.
        this.bleDevices = bleDevices
        notifyDataSetChanged()
    }

    fun setOnBleDeviceClickListener(handler: OnBleDeviceClickListener) {
        this.mHandler = handler
    }

    fun refreshReconnectState() {
        // An upgrade key takes priority: when needUpgradeDeviceKey is non-empty it is used even if
        // reConnectDeviceKey is also set.
        if (!StringUtils.isEmpty(DemoCache.needUpgradeDeviceKey)) {
            reconnectingDeviceKey = DemoCache.needUpgradeDeviceKey
        } else {
            reconnectingDeviceKey = DemoCache.reConnectDeviceKey
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.part_home_ble_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val holder = h as ViewHolder
        val bleDevice = bleDevices!![position]
        bleDevice?.let {
            holder.tvName.text = it.deviceName
            val curDevice = DemoCache.maBiaoDevice
            // The reconnect button depends only on whether any device is current, so it shows or
            // hides on every row together.
            if (curDevice != null) {
                holder.imgReConnect.visibility = View.GONE
            } else {
                holder.imgReConnect.visibility = View.VISIBLE
            }
            // Status compares MACs, so a row reads connected only when it is the current device.
            if (curDevice != null && curDevice.mac == it.deviceMac) {
                holder.tvStatus.text = mContext.getString(R.string.connected)
            } else {
                holder.tvStatus.text = mContext.getString(R.string.no_connect)
            }
            holder.imgIcon.setImageResource(LogoManufactureType.getMaBiaoLogo(it.logoManufactureType))
            // Rows are recycled, so every branch clears any running animation; otherwise a reused
            // row could keep spinning for another device. A row matches when the key equals its
            // name followed by its MAC (name "A" and MAC "M" gives "AM") or equals the MAC alone.
            if (holder.imgReConnect.visibility == View.VISIBLE) {
                // 设置重新连接动画
                if (!StringUtils.isEmpty(reconnectingDeviceKey) &&
                    (reconnectingDeviceKey == (it.deviceName+it.deviceMac) ||
                            reconnectingDeviceKey.equals(it.deviceMac))) {
                    //动画
                    holder.imgReConnect.clearAnimation()
                    // Loaded on each bind, so each spinning row gets its own animation object.
                    val animation = AnimationUtils.loadAnimation(mContext, R.drawable.animated_rotate_search_device)
                    holder.imgReConnect.startAnimation(animation)
                } else {
                    holder.imgReConnect.clearAnimation()
                }

            } else {
                holder.imgReConnect.clearAnimation()
            }
            // Listeners are set again on each bind so they capture this row's record, not the
            // record of a recycled row.
            holder.imgSet.setOnClickListener {
                mHandler?.onSettingClick(bleDevice)
            }
            holder.imgReConnect.setOnClickListener {
                mHandler?.onReConnect(bleDevice)
            }
        }
    }

    override fun getItemCount(): Int {
        return bleDevices?.size  ?: 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName:TextView
        var tvNickName:TextView
        var tvStatus:TextView
        var imgSet:ImageView
        var imgReConnect:ImageView
        var imgIcon:ImageView
        init {
            tvName = itemView.findViewById(R.id.tv_item_ble_device_name)
            tvNickName = itemView.findViewById(R.id.tv_item_ble_device_nickname)
            tvStatus = itemView.findViewById(R.id.tv_item_ble_device_status)
            imgSet = itemView.findViewById(R.id.img_item_ble_device_set)
            imgReConnect = itemView.findViewById(R.id.img_item_ble_device_reconnect)
            imgIcon = itemView.findViewById(R.id.img_item_ble_device_icon)
        }
    }

    /**
     * Both callbacks receive the record of the row that was clicked.
     */
    interface OnBleDeviceClickListener {
        fun onSettingClick(device: DeviceSavedBean?)
        fun onReConnect(device: DeviceSavedBean?)
    }
}
