/*
 * Loads a list of ride records from a context and the detail entries of one record file; both
 * results are nullable.
 */
package com.valdetra.smartmeter.data.impl

import android.content.Context

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean

import java.util.ArrayList

interface LoadRecordDataHandler {

    fun parserDirectory(context: Context): ArrayList<CycleRecordListBean>?

    fun parserDetailRecord(filePath: String): ArrayList<CycleRecordBean>?
}
