/*
 * Converts guide-book lists both ways: serialize takes a list and a file path and returns a
 * string, and parser builds a list from a stream.
 */
package com.valdetra.smartmeter.data.parser

import com.valdetra.smartmeter.data.bean.GuideBookListBean

import java.io.InputStream
import java.util.ArrayList

interface GuideBookParser {

    /**
     * 序列化 GuideBook
     * @param datas
     * @param filePath
     * @return
     */
    fun serialize(datas: ArrayList<GuideBookListBean>?,filePath: String?): String?

    /**
     * gpx
     */
    fun parser(inputStream: InputStream?): ArrayList<GuideBookListBean>?
}
