/*
 * Callback for today-token requests: a start signal, a requested token, completion, and a
 * refreshed token.
 */
package com.valdetra.smartmeter.okhttp.impl

import com.valdetra.smartmeter.okhttp.bean.TodayTokenBean

interface RequestTodayTokenView {
    fun onRequestTodayTokenStart()

    fun onRequestTodayToken(toadyTokenBean: TodayTokenBean)

    fun onRequestComplete()

    fun onRefreshTodayToken(toadyTokenBean: TodayTokenBean)
}
