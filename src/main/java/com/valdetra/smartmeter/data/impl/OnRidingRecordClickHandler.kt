/*
 * Callback for a tap on a ride record item; the all-records screen uses it to open that record's
 * detail page.
 */
package com.valdetra.smartmeter.data.impl

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean

interface OnRidingRecordClickHandler {

    /**
     * 骑行记录详情点击
     * @param recordListBean
     * @param position
     */
    fun onRecordItemClick(recordListBean: CycleRecordListBean,position: Int)
}
