/*
 * Reads the guide book list file, whose path comes from SaveGuideBooklUtil, and parses it with
 * PullGuideBookParser into GuideBookListBean items. A companion holds one shared instance.
 */
package com.valdetra.smartmeter.data.util

import android.content.Context

import com.valdetra.smartmeter.data.bean.GuideBookListBean
import com.valdetra.smartmeter.data.parser.PullGuideBookParser
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils

import java.io.File
import java.io.FileInputStream

class LoadGuideBookDataUtil constructor(var mContext: Context) {

    /**
     * Returns null when the path is empty or the file does not exist.
     */
    fun parserDirectory(): java.util.ArrayList<GuideBookListBean>? {
        val guideBookListFilePath = SaveGuideBooklUtil.getGuideBookListFilePath(mContext)
        LogUtil.d("======读取的文件路径=========="+guideBookListFilePath)
        if (!StringUtils.isEmpty(guideBookListFilePath)) {
            val file = File(guideBookListFilePath)
            if (file.exists()) {
                return PullGuideBookParser.getInstance().parser(FileInputStream(file))
            }
        }
        return null
    }

    companion object {
        var mLoadGuideBookDataUtil: LoadGuideBookDataUtil? = null

        /**
         * The context from the first call is kept, and contexts passed in later calls are ignored.
         */
        fun getInstance(context: Context): com.valdetra.smartmeter.data.util.LoadGuideBookDataUtil {
            if (mLoadGuideBookDataUtil == null) {
                mLoadGuideBookDataUtil = LoadGuideBookDataUtil(context)
            }
            return mLoadGuideBookDataUtil!!
        }
    }
}
