/*
 * Decodes fields from a command held as a text string: each method cuts a fixed-width slice at a
 * caller-given start index and turns it into a number or formatted text through ByteHexUtil. Slice
 * widths are counted in characters (2, 4 or 6), and some slices are first reordered with
 * change16MsbLsb or reverseHex. A few results are then scaled or offset. No state is kept. Methods
 * without a length guard throw StringIndexOutOfBoundsException from substring when the slice runs
 * past the end, while the guarded ones return 0 or -1.
 */
package com.valdetra.smartmeter.protocol.socket;

import android.util.Log;

import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.equipment.bean.CodeSensorBean;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

public class ParserValueUtil {


    /**
     * 解析时间命令
     */
    public static String parserDateTime(String multipleCmdStr, int startIndex) {
        // Layout from startIndex is four characters of year, then two each of month, day, hour and
        // minute, so at least startIndex + 12 characters are needed.
        String yearStrCmd = multipleCmdStr.substring(startIndex, startIndex + 4);
        String monthStrCmd = multipleCmdStr.substring(startIndex + 4, startIndex + 6);
        String dayStrCmd = multipleCmdStr.substring(startIndex + 6, startIndex + 8);
        String hourStrCmd = multipleCmdStr.substring(startIndex + 8, startIndex + 10);
        String minuteStrCmd = multipleCmdStr.substring(startIndex + 10, startIndex + 12);

        int year = ByteHexUtil.covert16to10(yearStrCmd);
        int month = ByteHexUtil.covert16to10(monthStrCmd);
        int day = ByteHexUtil.covert16to10(dayStrCmd);
        int hour = ByteHexUtil.covert16to10(hourStrCmd);
        int mintue = ByteHexUtil.covert16to10(minuteStrCmd);

        // Year is not padded, so a value under 1000 gives fewer than four digits.
        String yearStr = year + "";
        String monthStr = "";
        // Values under 10 get a leading zero to keep the yyyy-MM-dd HH:mm shape: month 7 becomes
        // "07", while 12 stays "12"; day, hour and minute follow the same rule.
        if (month >= 10) {
            monthStr = month + "";
        } else {
            monthStr = "0" + month;
        }

        String dayStr = "";
        if (day >= 10) {
            dayStr = day + "";
        } else {
            dayStr = "0" + day;
        }

        String hourStr = "";
        if (hour >= 10) {
            hourStr = hour + "";
        } else {
            hourStr = "0" + hour;
        }

        String mintueStr = "";
        if (mintue >= 10) {
            mintueStr = mintue + "";
        } else {
            mintueStr = "0" + mintue;
        }

        String curTime = yearStr + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + mintueStr;
        Log.d("YanTime", "cmdStr=" +multipleCmdStr+"  timeStr=" + curTime);
        Log.d("YanTime", "year=" + year + "  month=" +month+"  day=" + day+"  hour=" + hour+"  mintue=" + mintue);
        Log.d("YanTime", "yearStr=" +yearStrCmd+"  monthStr=" +monthStrCmd+ "  dayStr=" + dayStrCmd+"  hourStr=" + hourStrCmd+"  minuteStr=" + minuteStrCmd);
        // Builds the same text as curTime; the log calls above do not affect the result.
        return yearStr + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + mintueStr;
    }

    /**
     * 解析速度命令值
     */
    public static float parserSpeedValue(String multipleCmdStr, int startIndex) {
        String speedCmd = multipleCmdStr.substring(startIndex, startIndex + 4);
        // The four characters pass through change16MsbLsb before conversion, unlike the
        // two-character fields such as cadence and heart rate.
        String changeCmd = ByteHexUtil.change16MsbLsb(speedCmd);
        int covert = ByteHexUtil.covert16to10(changeCmd);
        // Result is in tenths: a converted value of 253 gives 25.3.
        return covert / 10.0f;
    }

    /**
     * 解析踏频命令值
     */
    public static int parserCadenceValue(String multipleCmdStr, int startIndex) {
        String stepCmd = multipleCmdStr.substring(startIndex, startIndex + 2);
        // Two characters are converted as they stand, with no reordering or scaling.
        return ByteHexUtil.covert16to10(stepCmd);
    }

    /**
     * 解析心率命令值
     */
    public static int parserHeartValue(String multipleCmdStr, int startIndex) {
        String heartCmd = multipleCmdStr.substring(startIndex, startIndex + 2);
        return ByteHexUtil.covert16to10(heartCmd);

    }

    /**
     * 解析温度命令值
     */
    public static int parserTemperatureValue(String multipleCmdStr, int startIndex) {
        String tempCmd = multipleCmdStr.substring(startIndex, startIndex + 2);
        int value = ByteHexUtil.covert16to10(tempCmd);
        // The raw byte is offset by 100. For example, 125 gives 25 and 90 gives 90 - 100 = -10.
        return value - 100;
    }


    /**
     * 累计运动时间
     */
    public static int parserTotalProgressValue(String multipleCmdStr, int startIndex) {
        // Four characters are converted without the change16MsbLsb step used for speed, climb and
        // calorie.
        String totalTimeCmd = multipleCmdStr.substring(startIndex, startIndex + 4);
        int covert = ByteHexUtil.covert16to10(totalTimeCmd);
        return covert;
    }

    /**
     * 解析uploadType 命令
     */
    public static int parserLoadType(String multipleCmdStr, int startIndex) {
        String uploadTypeCmd = multipleCmdStr.substring(startIndex, startIndex + 2);
        // No range check is made, so any two-character value is returned as converted.
        int uploadType = ByteHexUtil.covert16to10(uploadTypeCmd);
        return uploadType;
    }

    /**
     * 解析课程进度
     */
    public static int parserCurProgressValue(String multipleCmdStr, int startIndex) {
        String curProgressCmd = multipleCmdStr.substring(startIndex, startIndex + 2);
        int curProgress = ByteHexUtil.covert16to10(curProgressCmd);
        LogUtil.e("parser", "---------cmdStr=" + multipleCmdStr + "   curProgressCmd=" + curProgressCmd + "   curProgress=" + curProgress);
        return curProgress;
    }

    /**
     * 解析骑行类型，长度不足时返回0
     */
    public static int parserCyclingTypeValue(String multipleCmdStr, int startIndex) {
        // Checks the length before slicing; without it substring would throw when fewer than
        // startIndex + 2 characters remain.
        if (multipleCmdStr.length() >= startIndex + 2) {
            String cyclingTypeCmd = multipleCmdStr.substring(startIndex, startIndex + 2);
            int cyclingType = ByteHexUtil.covert16to10(cyclingTypeCmd);
            LogUtil.e("parser", "---------cmdStr=" + multipleCmdStr + "   cyclingTypeCmd=" + cyclingTypeCmd + "   cyclingType=" + cyclingType);
            return cyclingType;
        }
        return 0;
    }

    /**
     * 解析海拔
     */
    public static int parserAltitudeValue(String multipleCmdStr, int startIndex) {
        String altitudeValue = multipleCmdStr.substring(startIndex, startIndex + 4);
        // Four characters go to hexStrWidth8ByteToNegative with width 2, the helper the slope
        // parser calls with width 1 for its signed value.
        int value = ByteHexUtil.hexStrWidth8ByteToNegative(altitudeValue, 2);

        LogUtil.d(DemoCache.Companion.getTAGD322(), "---解析海拔数据------altitudeValue="+altitudeValue+"   十进制的值："+value);

        return value;
    }

    /**
     * 解析累加爬升
     */
    public static int parserCumulativeClimbValue(String multipleCmdStr, int startIndex) {
        String cumulativeClimbValue = multipleCmdStr.substring(startIndex, startIndex + 4);
        // Reordered with change16MsbLsb before conversion, the same steps as the decline parser
        // below.
        String changeCmd = ByteHexUtil.change16MsbLsb(cumulativeClimbValue);
        int value = ByteHexUtil.covert16to10(changeCmd);
        return value;
    }

    public static int parserCumulativeDeclineValue(String multipleCmdStr, int startIndex) {
        String cumulativeDeclineValue = multipleCmdStr.substring(startIndex, startIndex + 4);
        // Same four-character reorder-then-convert steps as the climb parser above.
        String changeCmd = ByteHexUtil.change16MsbLsb(cumulativeDeclineValue);
        int value= ByteHexUtil.covert16to10(changeCmd);
        return value;
    }
    /**
     *
     * 解析阻力等级
     */
    public static int parserResistanceLevel(String multipleCmdStr, int startIndex) {
        String resistanceLevel = multipleCmdStr.substring(startIndex, startIndex + 2);
        int value = ByteHexUtil.covert16to10(resistanceLevel);
        return value;
    }

    /**
     * 解析爬升，下降距离
     */
    public static int parserClimbingDistanceValue(String multipleCmdStr, int startIndex) {
        // The widest slice here at six characters, reordered with change16MsbLsb before
        // conversion.
        String climbingDistanceValue = multipleCmdStr.substring(startIndex, startIndex + 6);
        String changeCmd = ByteHexUtil.change16MsbLsb(climbingDistanceValue);
        int value= ByteHexUtil.covert16to10(changeCmd);
        return value;
    }

    /**
     * 解析卡路里，kcal
     */
    public static int parserCalorieValue(String multipleCmdStr, int startIndex) {
        String calorieValue = multipleCmdStr.substring(startIndex, startIndex + 4);
        // Reordered like speed, but returned as the whole converted value with no division by 10.
        String changeCmd = ByteHexUtil.change16MsbLsb(calorieValue);
        int value= ByteHexUtil.covert16to10(changeCmd);
        return value;
    }

    /**
     * 解析斜率命令，1字节16进制，转化成有符号的10进制
     */
    public static int parserSlopeValue(String multipleCmdStr, int startIndex) {
        String slope = multipleCmdStr.substring(startIndex, startIndex + 2);
        // This 0 is what the method returns when the slice is FA.
        int slopeTemp = 0;

        // FA in either letter case is filtered out and gives 0; any other slice is converted by
        // hexStrWidth8ByteToNegative with width 1.
        if (!"FA".equalsIgnoreCase(slope)) {//FA 异常的，过滤
            slopeTemp = ByteHexUtil.hexStrWidth8ByteToNegative(slope, 1);
        }

        return slopeTemp;
    }

    /**
     * 解析功率命令
     */
    public static int parserPowerValue(String multipleCmdStr, int startIndex) {
        String power = multipleCmdStr.substring(startIndex, startIndex + 4);
        // Four characters are converted directly, without the reordering used for speed or
        // calorie.
        return ByteHexUtil.covert16to10(power);
    }


    /**
     * 解析里程总距离
     */
    public static float parserMileageValue(String multipleCmdStr, int startIndex) {

        int length = startIndex + 4;
        // An empty string or a slice past the end returns -1, distinct from a real reading of 0.0.
        if (!StringUtils.isEmpty(multipleCmdStr) && (multipleCmdStr.length() >= length)) {
            String mileage = multipleCmdStr.substring(startIndex, length);
            int speedPerSecond = ByteHexUtil.covert16to10(mileage);
            // Tenths again: a converted value of 1234 gives 123.4.
            return (float) speedPerSecond / 10f;
        }
        return (float) -1;
    }


    /**
     * 解析数据长度
     */
    public static int parserLength(String multipleCmdStr, int startIndex) {
        int length = startIndex + 2;
        // Returns -1 for an empty or too-short string instead of throwing.
        if (!StringUtils.isEmpty(multipleCmdStr) && (multipleCmdStr.length() >= length)) {

            String strLength = multipleCmdStr.substring(startIndex, length);
            int dataLength = ByteHexUtil.covert16to10(strLength);
            return dataLength;
        }
        return -1;
    }

    /**
     * 骑行时间
     */
    public static int parserDrivingTimeValue(String cmd, int startIndex) {

        int length = startIndex + 4;
        // Unlike mileage and length, a short or empty string yields 0 here, so 0 can mean either
        // zero time or missing data.
        if (!StringUtils.isEmpty(cmd) && (cmd.length() >= length)) {
            String time = cmd.substring(startIndex, length);
            int timesondPerSecond = ByteHexUtil.covert16to10(time);
            return timesondPerSecond;
        }
        return 0;
    }

    /**
     * 获取骑行时间，高字和低字各4位，高字在前拼接后转换
     */
    public static int parserNewCyclyingTimeValue(String cmdLocal, int startIndexLow, int
            startIndexHi) {

        int lengthLow = startIndexLow + 4;
        // The low slice must fit before the high one is checked; if either window runs past the
        // end, 0 is returned.
        if (!StringUtils.isEmpty(cmdLocal) && (cmdLocal.length() >= lengthLow)) {
            String lowStr = cmdLocal.substring(startIndexLow, lengthLow);

            int lengthHi = startIndexHi + 4;
            if (!StringUtils.isEmpty(cmdLocal) && (cmdLocal.length() >= lengthHi)) {
                String hiStr = cmdLocal.substring(startIndexHi, lengthHi);

                // The high characters go first, making one eight-character value: hi "0001" and
                // low "0000" give "00010000" to convert.
                int total = ByteHexUtil.covert16to10(hiStr + lowStr);
                return total;
            }

        }
        return 0;
    }

    /**
     * 解析一款传感器
     */
    public static void parserSensorList(String cmdLocal) {

        // Needs at least 20 characters. The first four are skipped and fields sit at fixed
        // offsets: index 4–6, device id 6–10, device type 10–12, tranTypeStr 12–14, rssi 14–16,
        // manufacturer id 16–20.
        if (!StringUtils.isEmpty(cmdLocal) && cmdLocal.length() >= 20) {

            String indexStr = cmdLocal.substring(4, 6);
            String deviceIdStr = cmdLocal.substring(6, 10);
            String deviceTypeStr = cmdLocal.substring(10, 12);
            String tranTypeStr = cmdLocal.substring(12, 14);
            String rssiStr = cmdLocal.substring(14, 16);
            String manunfacturerIdStr = cmdLocal.substring(16, 20);

            // Device id and manufacturer id go through reverseHex before use, while the
            // two-character fields are read as they stand.
            String deviceIdReverseStr = ByteHexUtil.reverseHex(deviceIdStr);
            String manunfacturerIdReverseStr = ByteHexUtil.reverseHex(manunfacturerIdStr);

            int index = ByteHexUtil.covert16to10(indexStr);
            int deviceId = ByteHexUtil.covert16to10(deviceIdReverseStr);
            int deviceType = ByteHexUtil.covert16to10(deviceTypeStr);
            int rssi = ByteHexUtil.covert16to10(rssiStr);

            // The CodeSensorBean takes index, device id, type and rssi; tranTypeStr and the
            // manufacturer id appear only in the log below.
            new CodeSensorBean(index, deviceId, deviceType, rssi);

            LogUtil.e("----解析传感器列表数据--------index=" + index + "  deviceId=" + deviceId
                    + "  deviceType=" + deviceType + "  rssi=" + rssi +
                    "  tranTypeStr="+tranTypeStr +"   manunfacturerIdStr="+manunfacturerIdReverseStr);
        }
    }


}
