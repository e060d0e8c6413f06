package com.valdetra.smartmeter.equipment.impl

import com.valdetra.smartmeter.equipment.bean.OtherEquipmentBean

//定义点击设备事件接口
interface OnEquipmentClickHandler {
    /**
     * 点击设备项
     */
    fun onItemClick(bean: OtherEquipmentBean)
}
