/*
 * Holds LiveData for the main screen and sorts cycle record lists in place, newest first. When
 * both records have a dateTime, the comparator uses it. Otherwise it falls back to a time string
 * cut from the file name in filePath, between the last slash and ".xml", and parses that with
 * DateTimeUtil.getDates. Records missing the needed value sort after those that have it.
 */
package com.valdetra.smartmeter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.StringUtils

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class MainViewModel : ViewModel() {
    var gotoShowData = MutableLiveData<Boolean>(false)

    var cycleRecordList = MutableLiveData<ArrayList<CycleRecordListBean>>()

    var reconnectChange = MutableLiveData<Boolean>(false)


    private val DataRecordFileSuffix: String = ".xml"

    fun sortByDate(list: ArrayList<CycleRecordListBean>?) {
        // A null or empty list is left unchanged.
        if (list.isNullOrEmpty()) return
        //按日期降序，最新的在前
        Collections.sort(list, object : Comparator<CycleRecordListBean?> {

            override fun compare(o1: CycleRecordListBean?, o2: CycleRecordListBean?): Int {

                // Null entries sort after all other records.
                if (o1 == null || o2 == null) return (o1 == null).compareTo(o2 == null)
                // If only one record has a dateTime, the pair is compared by file name instead.
                // Comparing o2 with o1 reverses the natural order, so later dates come first.
                if (!StringUtils.isEmpty(o1.dateTime) && !StringUtils.isEmpty(o2.dateTime)) {
                    // Equal dates compare as 0.
                    return DateTimeUtil.getDate(o2.dateTime).compareTo(DateTimeUtil.getDate(o1.dateTime))
                } else {
                    //取文件保存日期和时间
                    val filePath = o1.filePath
                    val filePath2 = o2.filePath
                    // Records with missing paths sort after those with paths.
                    if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(filePath2)) return StringUtils.isEmpty(filePath).compareTo(StringUtils.isEmpty(filePath2))
                    // The emptiness check above ensures both paths are non-null here.
                    val saveTimeStr1 = getSaveTimeFromPath(filePath!!)
                    val savetimeStr2 = getSaveTimeFromPath(filePath2!!)
                    // A record whose file name yields no time string sorts after one that does,
                    // and the same descending order applies.
                    return if (StringUtils.isEmpty(saveTimeStr1) || StringUtils.isEmpty(savetimeStr2)) StringUtils.isEmpty(saveTimeStr1).compareTo(StringUtils.isEmpty(savetimeStr2))
                    else DateTimeUtil.getDates(savetimeStr2).compareTo(DateTimeUtil.getDates(saveTimeStr1))
                }

            }
        })
    }

    private fun getSaveTimeFromPath(filePath: String): String? {
        var saveTimeStr: String? = null
        if (filePath.contains(DataRecordFileSuffix) && filePath.contains("/")) {

            val startIndex = filePath.lastIndexOf("/")
            // This takes the first ".xml" but the last slash, so "/a/b/x1.xml" yields "x1".
            val endIndex = filePath.indexOf(DataRecordFileSuffix)
            // If the first ".xml" comes before the last slash, as in "/a.xml/b", the method
            // returns null.
            if (startIndex >= 0 && startIndex < endIndex) {
                //跳过"/"，取文件名部分
                saveTimeStr = filePath.substring(startIndex + 1, endIndex)
            }
        }
        return saveTimeStr
    }
}
