/*
 * Holds the profile fields that JsonUtil writes to and reads from preferences; getSexStr turns the
 * sex code into a localized label.
 */
package com.valdetra.smartmeter.setting.bean

import android.content.Context
import com.valdetra.smartmeter.R

/**
 * The user's profile, stored as JSON by JsonUtil. Height and weight of 0 mean "not set".
 */
class PersonInfoBean {
    var userName: String? = null
    var city: String? = null
    /** Photo picker URI (API 33 and up). */
    var headImageUri: String? = null
    /** Image selector file path (below API 33). */
    var headSculpturePath: String? = null
    /** "yyyy-MM-dd" */
    var birthday: String? = null
    /** cm */
    var height: Int = 0
    /** kg */
    var weight: Double = 0.0
    /** 0 man, 1 woman */
    var sex: Int = 0

    /**
     * Any sex value other than 1, the unset 0 included, shows as the man string.
     */
    fun getSexStr(context: Context): String =
        context.getString(if (sex == 1) R.string.women else R.string.man)
}
