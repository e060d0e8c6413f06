package com.valdetra.smartmeter.data.parser

import com.valdetra.smartmeter.data.gpx.bean.TrackSegment

import java.io.InputStream

/**
 * 解析
 *
 * 
 */
interface TrackPointParser {

    /**
     * gpx 序列化为文件
     * @param datas
     */
    fun serialize(datas: TrackSegment?,filePath: String?): String

    /**
     * gpx 解析为对象
     */
    fun paraser(inputStream: InputStream?): TrackSegment?
}
