/*
 * Loads cycling records for LoadRecordDataHandler. The record list combines entries parsed from an
 * XML list file with every record from the SQL store, while detail and circle data are parsed from
 * per-record files. The circle file path is derived from the record path by DataSaveXmlUtil. A
 * companion holds one shared instance.
 */
package com.valdetra.smartmeter.data.util

import android.content.Context

import com.valdetra.smartmeter.data.impl.LoadRecordDataHandler
import com.valdetra.smartmeter.helper.SqlReadRecordUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.protocol.parser.PullRecordDataParser
import com.valdetra.smartmeter.protocol.parser.PullRecordListParser
import com.valdetra.smartmeter.utils.DataSaveXmlUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils

import java.io.File
import java.io.FileInputStream

class LoadRecordDataUtil(var mContext: Context) : LoadRecordDataHandler {


    /**
     * The list file path comes from mContext, but the SQL query uses the context argument. File
     * entries come first and SQL entries are appended to the same list, with no duplicate check.
     * If the file is missing, the SQL list alone is returned; if both sources are null, the result
     * is null.
     */
    override fun parserDirectory(context: Context): ArrayList<CycleRecordListBean>? {
        val recordListFilePath = DataSaveXmlUtil.getRecordListFilePath(mContext)
        LogUtil.d("======读取的文件路径=========="+recordListFilePath)
        var listFromFile: ArrayList<CycleRecordListBean>? = null
        if (!StringUtils.isEmpty(recordListFilePath)) {
            val file = File(recordListFilePath)
            if (file.exists()) {
                listFromFile = PullRecordListParser.getInstance().parser(FileInputStream(file))
            }
        }

        //获取所有的SQL数据
        val listFromSql = SqlReadRecordUtil.requestAllSqlData(context)
        var recordList = listFromFile
        if (listFromFile != null) {
            listFromSql?.apply {
                listFromFile.addAll(listFromSql)
                recordList = listFromFile
            }
        } else {
            recordList = listFromSql
        }

        return recordList
    }

    /**
     * Returns null when the file at filePath does not exist.
     */
    override fun parserDetailRecord(filePath: String): ArrayList<CycleRecordBean>? {
        val file = File(filePath)
        if (file.exists()) {
            return PullRecordDataParser.getInstance().paraser(FileInputStream(file))
        }
        return null
    }

    /**
     * Returns null when no circle path can be derived or the derived file does not exist.
     */
    fun parserRecordCircle(filePath: String): ArrayList<CycleRecordCircleBean>? {
        val changeCircleRecordFilePath = DataSaveXmlUtil.changeCircleRecordFilePath(filePath)
                ?: return null
        val file = File(changeCircleRecordFilePath)
        if (file.exists()) {
            return PullRecordDataParser.getInstance().paraserCircleBeans(FileInputStream(file))
        }
        return null
    }

    /**
     * Gives the same derived circle path without reading the file.
     */
    fun getCircleRecordPath(filePath: String?): String? {
        return DataSaveXmlUtil.changeCircleRecordFilePath(filePath)
    }

    companion object {
        var mLoadRecordDataUtil: LoadRecordDataUtil? = null

        /**
         * The context from the first call is kept for mContext, and later context arguments are
         * ignored.
         */
        fun getInstance(context: Context): com.valdetra.smartmeter.data.util.LoadRecordDataUtil {
            if (mLoadRecordDataUtil == null) {
                mLoadRecordDataUtil = LoadRecordDataUtil(context)
            }
            return mLoadRecordDataUtil!!
        }
    }
}
