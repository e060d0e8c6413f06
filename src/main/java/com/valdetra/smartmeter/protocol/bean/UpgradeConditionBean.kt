/*
 * Plain holder for request type, index address and per-transfer packet count.
 */
package com.valdetra.smartmeter.protocol.bean

class UpgradeConditionBean {
    var reqType = 2//默认0x02
    var indexAddr = 0 //索引地址
    var dataTotal = 0 //单次传输的数据包数
}
