/*
 * Backs a RecyclerView list of scanned Bluetooth LE devices, keyed by each device's key and kept
 * sorted with the strongest signal first. Scan results enter through addDevice, which stamps the
 * time the device was seen. refreshValidityScanTimeDevice later drops entries not seen for over 30
 * seconds. Connection progress is pushed in through changeConnectState, and each row reads the
 * live connect state from BleManager when it is bound. addDevice, clearConnectedDevice and
 * clearScanDevice change the list without notifying, so the caller must refresh the view after
 * them.
 */
package com.valdetra.smartmeter.setting.adapter

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.utils.StringUtils
import java.util.ArrayList
import java.util.Collections

class BleDevicesAdapter(
    var mTypeCode: String
) : RecyclerView.Adapter<BleDevicesAdapter.BleViewHolder>() {

    /**
     * Stays null until the first row view is created, because it is only set in
     * onCreateViewHolder.
     */
    var context: Context? = null

    var bleDeviceList: ArrayList<BleDevice> =ArrayList<BleDevice>()
    var mHandler: OnItemClickHandler? = null

    /**
     * Replaces any entry with the same key rather than adding a duplicate. It then re-sorts by
     * signal strength but does not call notifyDataSetChanged.
     */
    fun addDevice(bleDevice: BleDevice?) {
        bleDevice?:return
        bleDevice.validityScanTime=System.currentTimeMillis()
        removeDevice(bleDevice)
        bleDeviceList.add(bleDevice)
        sortDeviceRssi(bleDeviceList)
    }

    fun changeConnectState(device: BleDevice?){
        device?:return
        // Scans from the end and acts only on the first entry whose key is non-empty and equal. It
        // copies just the isConnecting flag, then re-sorts and redraws the list.
        for (i in bleDeviceList.indices.reversed()) {
            val bleDevice = bleDeviceList[i]
            if (!StringUtils.isEmpty(bleDevice.key) && bleDevice.key==device.key) {
                bleDevice.isConnecting=device.isConnecting//断开状态，连接成功状态
                sortDeviceRssi(bleDeviceList)
                notifyDataSetChanged()
                return
            }
        }
    }

    private fun removeDevice(bleDevice: BleDevice?) {
        bleDevice ?: return
        // Iterating backwards lets entries be removed without shifting the indices still to be
        // visited, so every entry with the same key is removed.
        for (i in bleDeviceList.indices.reversed()) {
            if (bleDeviceList[i].key == bleDevice.key) {
                bleDeviceList.remove(bleDeviceList[i])
            }
        }
    }

    /**
     * 刷新超过30秒未扫描到的蓝牙设备
     */
    fun refreshValidityScanTimeDevice() {
        var refreshData = false
        for (i in bleDeviceList.indices.reversed()) {
            val bleDevice = bleDeviceList[i]
            // Age in milliseconds since the device was last stamped by addDevice. For example, a
            // device stamped 31000 ms ago exceeds 30000 and is dropped.
            val validityScanTime = System.currentTimeMillis() - bleDevice.validityScanTime//超过30秒未被扫描到
            if (validityScanTime > 30 * 1000) {//未刷新 超过30秒未扫描到的蓝牙设备
                bleDeviceList.remove(bleDevice)
                refreshData=true
            }
        }
        // Redraws only when at least one entry was removed.
        if (refreshData){
            notifyDataSetChanged()
        }
    }

    private fun sortDeviceRssi(bleDeviceList: ArrayList<BleDevice>?) {
        bleDeviceList ?: return
        if (bleDeviceList.isNotEmpty()) {
            // Sorts in descending order of RSSI. For o1 = -70 and o2 = -50, o1 < o2 returns 1, so
            // the -50 device comes first. A null element returns -1.
            Collections.sort(bleDeviceList, Comparator { o1, o2 ->
                if (o1 == null || o2 == null) {
                    return@Comparator -1
                } else if (o1!!.rssi < o2!!.rssi) {//负数  信号值  越大，信号越强
                    return@Comparator 1
                } else if (o1!!.rssi == o2!!.rssi) {
                    return@Comparator 0
                } else {
                    return@Comparator -1
                }
            })
        }
    }

    /**
     * Keeps only the devices BleManager does not report as connected. The list changes without a
     * notify call.
     */
    fun clearConnectedDevice() {
        for (i in bleDeviceList.indices.reversed()) {
            val device = bleDeviceList[i]
            if (BleManager.getInstance().isConnected(device)) {
                bleDeviceList.remove(device)
            }
        }
    }

    /**
     * The inverse of clearConnectedDevice: it keeps only the connected devices and likewise does
     * not notify.
     */
    fun clearScanDevice() {
        for (i in bleDeviceList.indices.reversed()) {
            val device = bleDeviceList[i]
            if (!BleManager.getInstance().isConnected(device)) {
                bleDeviceList.remove(device)
            }
        }
    }

    fun setOnItemClickListener(handler: OnItemClickHandler) {
        mHandler = handler
    }

    interface OnItemClickHandler {
        fun onItemClick(bleDevice: BleDevice)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BleViewHolder {
        this.context=parent.context
        return BleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ble_devices,parent,false))
    }

    override fun getItemCount(): Int {
        return bleDeviceList.size
    }

    override fun onBindViewHolder(
        holder: BleViewHolder,
        position: Int
    ) {
        val item=bleDeviceList[position]
        item?.let {
            holder?.tvName?.setText(item.name)
            holder?.tvIntro?.setText(item.mac)
            // Connection is looked up live from BleManager at bind time, not stored in the list.
            val connect=BleManager.getInstance().isConnected(it)
            val connectState = BleManager.getInstance().getConnectState(it)
            // The isConnecting flag set through changeConnectState takes priority over
            // BleManager's state. Otherwise a connected device shows the connected icon, and any
            // other device shows the arrow.
            if(it.isConnecting){
                holder?.imgConnecting?.visibility=View.VISIBLE
                holder?.imgConnected?.visibility=View.GONE
                holder?.imgArrow?.visibility=View.GONE
            }else{
                if(connectState==BluetoothProfile.STATE_CONNECTED){
                    holder?.imgConnected?.visibility=View.VISIBLE
                    holder?.imgArrow?.visibility=View.GONE
                    holder?.imgConnecting?.visibility=View.GONE
                }else{
                    holder?.imgConnected?.visibility=View.GONE
                    holder?.imgArrow?.visibility=View.VISIBLE
                    holder?.imgConnecting?.visibility=View.GONE
                }
            }
            //更换信号
            if(it.rssi>-60){
                holder?.imgSingal?.setImageResource(R.mipmap.ic_sign_5)
            }else if(it.rssi>-70){
                holder?.imgSingal?.setImageResource(R.mipmap.ic_sign_4)
            }else if(it.rssi>-80){
                holder?.imgSingal?.setImageResource(R.mipmap.ic_sign_3)
            }else if(it.rssi>-90){
                holder?.imgSingal?.setImageResource(R.mipmap.ic_sign_2)
            }else{
                holder?.imgSingal?.setImageResource(R.mipmap.ic_sign_1)
            }

            holder?.itemView?.setOnClickListener {
                //正在连接或已连接时不响应点击
                if(connectState==BluetoothProfile.STATE_CONNECTING ||
                        connectState==BluetoothProfile.STATE_CONNECTED){
                    return@setOnClickListener
                }
                mHandler?.onItemClick(item)
            }
        }

        //-60  -70  -80  -90
    }

    /**
     * Looks up each child view once, when the holder is created, so binding does not search the
     * layout again.
     */
    class BleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName:TextView
        var imgSingal:ImageView
        var tvIntro:TextView
        var imgArrow: ImageView
        var imgConnected:ImageView
        var imgConnecting:ImageView
        init {
            this.tvName=itemView.findViewById(R.id.tv_item_bel_device_name)
            this.imgSingal=itemView.findViewById(R.id.img_item_ble_device_single)
            this.tvIntro=itemView.findViewById(R.id.tv_item_bel_device_intro)
            this.imgArrow=itemView.findViewById(R.id.img_item_ble_device_arrow)
            this.imgConnected=itemView.findViewById(R.id.img_item_ble_device_connected)
            this.imgConnecting=itemView.findViewById(R.id.img_item_ble_device_connecting)
        }
    }
}
