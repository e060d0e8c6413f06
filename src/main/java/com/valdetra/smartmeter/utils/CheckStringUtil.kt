/*
 * Converts optional numeric text to Int or Float, giving null for empty text; text that is not a
 * number throws NumberFormatException.
 */
package com.valdetra.smartmeter.utils

class CheckStringUtil {
    companion object {
        fun stringToIntNull(value : String): Int? {
            return if(!StringUtils.isEmpty(value)) value.toInt() else null
        }

        fun stringToFloatNull(value : String): Float? {
            return if(!StringUtils.isEmpty(value)) value.toFloat() else null
        }
    }
}
