package com.valdetra.smartmeter.okhttp.bean

/**
 * Today's Plan upload reply; no field of it is read.
 */
class TodayUploadResultBean
