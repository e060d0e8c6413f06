/*
 * Formats metres as kilometres with three decimals: 1234 gives "1.234", 5 gives "0.005".
 */
package com.valdetra.smartmeter.utils

class DistanceUtil {
    companion object {

        fun mToKm(count:Int):String{
            return "" + count / 1000 + "." + (count % 1000).toString().padStart(3, '0')
        }
    }
}
