/*
 * Shows a list of OtherEquipmentBean items in a RecyclerView and inflates item_all_record for each
 * row. update replaces the whole list and redraws every row, and setOnEquipmentClickListener
 * stores the click callback in mHandler.
 */
package com.valdetra.smartmeter.equipment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.equipment.bean.OtherEquipmentBean
import com.valdetra.smartmeter.equipment.impl.OnEquipmentClickHandler

class OtherEquipmentAdapter(context: Context) : RecyclerView.Adapter<OtherEquipmentAdapter.OtherDeviceViewHolder>() {
    var mContext: Context = context
    var mOtherDeviceList: ArrayList<OtherEquipmentBean>? = ArrayList<OtherEquipmentBean>() //设备列表

    /**
     * Status codes on the same scale as OtherEquipmentBean.status: -1 matches the bean's default
     * status, and 1 is the value isConnected tests for.
     */
    val unpaired = -1             //未配对
    val unConnect = 0           //未连接
    val connected = 1           //已连接


    /**
     * A null list is allowed, and getItemCount then reports zero rows. The list reference is
     * stored as given, with no copy.
     */
    fun update(list: ArrayList<OtherEquipmentBean>?) {
        mOtherDeviceList = list
        notifyDataSetChanged()
    }


    //1.定义空对象并初始化
    var mHandler: OnEquipmentClickHandler? = null

    //2.定义一个设置点击回调监听的方法，把我们实现的点击回调接口的对象传入
    fun setOnEquipmentClickListener(handler: OnEquipmentClickHandler) {
        mHandler = handler
    }


    inner class OtherDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherDeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_all_record, parent, false)
        return OtherDeviceViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Zero when update was last called with null.
        return mOtherDeviceList?.size ?: 0
    }

    override fun onBindViewHolder(holder: OtherDeviceViewHolder, position: Int) {
    }
}
