/*
 * Groups the ride records of one year-month key, with a flag for collapsing that group.
 */
package com.valdetra.smartmeter.data.bean

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean

class CyclRecordMonthBean {
    // 日期key
    var key: String? = null
    // 骑行记录
    var mList = arrayListOf<CycleRecordListBean>()
    // 是否隐藏子布局，默认false显示子布局
    var hided = false
}
