/*
 * Unit conversions between metric and imperial values, plus a random four-digit number; each
 * function is a stateless calculation on its argument.
 */
package com.valdetra.smartmeter.utils

class NumberUtil {

    companion object {

        /**
         * 随机生成四位数
         * 生成1000到9999随机数
         */
        fun getRandom4No(): Int {
            var rannum = 0
            // Math.random() * 10000 truncates to 0..9999, and values below 1000 are drawn again,
            // e.g. 0.0421 gives 421, which is rejected.
            while (true) {
                rannum = (Math.random() * 10000).toInt()
                if (rannum in 1000..9999) return rannum
            }
        }

        /**
         * 厘米转英寸
         *
         */
        fun cmToIn(cm: Int): Float {
            val indData = cm / 2.54f
            return indData
        }

        /**
         *  英寸转厘米
         */
        fun inToCm(inValue: Int): Int {
            val cm = inValue * 2.54f
            // toInt truncates toward zero, so 5 inches gives 12.7 and then 12.
            return cm.toInt()
        }

        /**
         * kg转磅
         */
        fun kgToLbs(weight: Double): Double {
            // The Float factor is widened to Double, so it carries only float precision.
            return weight * 2.20462f
        }


        /**
         * 千米转英里
         */
        fun kilometerToMile(kilometer: Float): Float {
            return 0.621371f * kilometer
        }

        /**
         * 英磅转千克（磅转换成公斤）
         */
        fun lbsToKG(value: Double): Double {
            return value / 2.20462f
        }

        /**
         * 米转英尺（M转FT）
         * @param metre 米
         * @return 英尺
         */
        fun metreToFoot(metre: Int): Float {

            // Divides by 0.3048 metres per foot, e.g. 10 metres gives about 32.81 feet.
            return metre / 0.3048f

        }

        /**
         * 英里转千米（1英里=1.609344千米）
         */
        fun mileToKilometer(mile: Float): Float {
            return 1.609344f * mile
        }

        /**
         * 温度C转F
         */
        fun tempCToF(tempC: Int): Float {
            // For example, 25 gives 25 * 1.8 + 32 = 77.0.
            return tempC * 1.8f + 32
        }


    }

}
