/*
 * Builds hex-string command frames for the meter, with one static builder per command. Each
 * builder turns its arguments into hex fields and pads or reorders multi-byte values through
 * ByteHexUtil. It then joins them into a content string and passes it, with a command code and a
 * byte count, to buildCmd, which prepends the code and a two-byte length field. The byte count is
 * either fixed, taken from getCmdLength, or the content's hex length halved. Nothing is sent here:
 * callers get the string, or null from the text builders when their text is empty.
 */
package com.valdetra.smartmeter.protocol.socket;

import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.StringUtils;
import com.valdetra.smartmeter.utils.Utf8UnicodeUtil;

public class WriteCmdToSifliUtil {
    /**
     * 建立并配对处理
     *
     * @param pairingCode 配对码，-1 时发送 "0000"
     */
    public static String buildPairingCodeCmd(int pairingCode) {
        // The code is sent as the hex of its decimal digit characters, not as a number, and then
        // reordered; a four-digit code fills the fixed four bytes, and buildCmd pads shorter
        // codes.
        String pairingCodeStr = String.valueOf(pairingCode);
        pairingCodeStr = ByteHexUtil.change16LsbToMsb(
                ByteHexUtil.str2HexStr(pairingCode == -1 ? "0000" : pairingCodeStr));
        return buildCmd(pairingCodeStr, 144, 4);
    }

    /**
     * 返回配对结果
     *
     * @param result 返回配对结果 1 成功 0 失败
     */
    public static String buildPairingCodeResultCmd(int result) {
        String resultHexStr = ByteHexUtil.integerToHexString(result);
        return buildCmd(resultHexStr, 145, 1);
    }

    /**
     * 发送电话号码
     *
     * @param phoneNumber 电话号码
     */
    public static String buildCallPhoneNumber(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }
        // The number's characters are converted to hex and the byte count is taken from that hex,
        // so the frame grows with the number of digits.
        phoneNumber = ByteHexUtil.str2HexStr(phoneNumber);
        return buildCmd(phoneNumber, 146, getCmdLength(phoneNumber));
    }

    /**
     * 处理状态
     *
     * @param status 状态，1接电话，0挂断电话
     */
    public static String buildPhoneStatusCmd(int status) {
        String statusStr = ByteHexUtil.integerToHexString(status);
        return buildCmd(statusStr, 147, 1);
    }

    /**
     * 处理短信回复
     *
     * @param code    类型的Hex字符串 1为：预设值 2为：自定义
     * @param smsText 短信内容，转成Hex后拼在code后
     */
    public static String buildSMSCmd(String code, String smsText) {
        if (StringUtils.isEmpty(smsText)) {
            return null;
        }
        smsText = ByteHexUtil.str2HexStr(smsText);
        // code is prepended as hex exactly as given, with no padding; the byte count covers the
        // code and the text together.
        smsText = code + smsText;
        return buildCmd(smsText, 149, getCmdLength(smsText));
    }

    /**
     * 昵称
     *
     * @param code     类型 0 为：设备 1为：手机
     * @param nickName 昵称，转成UTF-8 Hex后拼在code的Hex后
     */
    public static String buildNickNameCmd(int code, String nickName) {
        if (StringUtils.isEmpty(nickName)) {
            return null;
        }
        String codeHexStr = ByteHexUtil.integerToHexString(code);
        // Unlike the SMS builder, the name is encoded by Utf8UnicodeUtil rather than str2HexStr,
        // and the code is converted from an int first.
        String nickNameUtf8Str = Utf8UnicodeUtil.strToUTF8(nickName).toString();
        nickNameUtf8Str = codeHexStr + nickNameUtf8Str;
        return buildCmd(nickNameUtf8Str, 154, getCmdLength(nickNameUtf8Str));
    }

    /**
     * 跟设备请求数据
     *
     * @param requestType 0发送停止 1发送开始
     */
    public static String buildRequestDataCmd(int requestType) {
        String typeStr = ByteHexUtil.integerToHexString(requestType);
        return buildCmd(typeStr, 148, 1);
    }

    /**
     * 跟设备请求传感器列表
     */
    public static String buildRequestSensorListCmd() {
        String typeStr = ByteHexUtil.integerToHexString(1);
        return buildCmd(typeStr, 150, 1);
    }

    /**
     * 跟设备请求中心返回
     */
    public static String buildRequestResponeCmd() {
        // This is a fixed two-byte payload; buildCmd adds no padding because it already has four
        // hex digits.
        String str = "000F";
        return buildCmd(str, 155, 2);
    }

    /**
     * 跟设备请求码表硬件信息
     */
    public static String buildRequestCodeHardwareData() {
        // The hardware and battery requests share command 156 and differ only in this one-byte
        // sub-type, 01 here and 02 below.
        String type = "01";
        return buildCmd(type, 156, 1);
    }

    /**
     * 跟设备请求电池信息
     */
    public static String buildRequestBatteryDataCmd() {
        String type = "02";
        return buildCmd(type, 156, 1);
    }

    /**
     * 发送升级信息
     *
     * @param fileSizeByte 码表Bin升级包大小
     * @param crc          总包crc
     * @param crcMd5       校验字符串
     */
    public static String buildSendUploadBinInformationCmd(int fileSizeByte, int crc, String crcMd5) {
        String fileSizeByteHex = ByteHexUtil.integerToHexString(fileSizeByte);
        String crcHex = ByteHexUtil.integerToHexString(crc);
        String crcMd5Str = ByteHexUtil.str2HexStr(crcMd5);
        // File size and CRC are each padded to eight hex digits and reordered, giving two
        // four-byte fields ahead of the hex of the MD5 text; the byte count comes from the joined
        // string.
        fileSizeByteHex = ByteHexUtil.complementCountIn16Byte(fileSizeByteHex, 8);
        crcHex = ByteHexUtil.complementCountIn16Byte(crcHex, 8);
        String content = ByteHexUtil.change16LsbToMsb(fileSizeByteHex)
                + ByteHexUtil.change16LsbToMsb(crcHex)
                + crcMd5Str;

        return buildCmd(content, 157, getCmdLength(content));
    }

    /**
     * 发送升级包内容
     * <p>
     * 包序号(4字节，低位在前) + 升级包内容 + 结束标志 0xFF
     *
     * @param bytesCode 升级包内容
     * @param fileSize  包序号
     */
    public static String buildUploadBinCmd(byte bytesCode[], int fileSize) {
        // This uses the same body layout as SendValueToSifi.buildUploadBinCmd (index, chunk and
        // end marker) but returns a hex string under command 158 with no BLE header; the index is
        // padded to four bytes and reordered the same way.
        String fileSizeHex = ByteHexUtil.integerToHexString(fileSize);
        String bytesCodeStr = ByteHexUtil.byte2hex(bytesCode).toString();
        String terminator = ByteHexUtil.integerToHexString(255);
        fileSizeHex = ByteHexUtil.complementCountIn16Byte(fileSizeHex, 8);
        fileSizeHex = ByteHexUtil.change16LsbToMsb(fileSizeHex);
        String content = fileSizeHex + bytesCodeStr + terminator;
        return buildCmd(content, 158, getCmdLength(content));
    }

    /**
     * 包发送结束 表示一共需要包数，用来确保手机端和码表端的包数一致
     *
     * @param fileSize 升级包要发送的包数
     */
    public static String buildUploadBinEnd(int fileSize) {
        String fileSizeHex = ByteHexUtil.integerToHexString(fileSize);
        // 结束标志 0xFF
        String terminatorHex = ByteHexUtil.integerToHexString(255);
        // The length is taken from the content, so a count of 256 or more widens the frame.
        String content = fileSizeHex + terminatorHex;
        return buildCmd(content, 159, getCmdLength(content));
    }

    /**
     * 发送位置
     *
     * @param currentReceiveCount 包周累加次数，每发送包数都累加+1，从0开始
     * @param latitude            纬度，乘以1000000后取整
     * @param longitude           经度，乘以1000000后取整
     * @param direction           朝向
     * @param speed               速度，乘以10后取整
     */
    public static String buildSendLatLngCmd(int currentReceiveCount, double latitude, double longitude,
                                            int direction, float speed, int year, int month, int day, int hour,
                                            int minute, int second) {
        // The direction is sent as magnitude plus a flag: setbit1 marks a negative value at
        // position 16, and setbit0 clears that position otherwise, rather than using two's
        // complement.
        if (direction < 0) {
            direction = ByteHexUtil.setbit1(Math.abs(direction), 16);
        } else {
            direction = ByteHexUtil.setbit0(direction, 16);
        }

        // Scaling by one million and casting truncates toward zero, so 31.2304567 becomes 31230456
        // and -121.5 becomes -121500000.
        latitude = latitude * 1000000;
        longitude = longitude * 1000000;

        int latitudeCount = (int) latitude;
        int longitudeCount = (int) longitude;
        // Negative coordinates become magnitude with a flag set by setbit1 at position 32, the
        // same scheme as the direction.
        if (latitudeCount < 0) {
            latitudeCount = ByteHexUtil.setbit1(Math.abs(latitudeCount), 32);
        }
        if (longitudeCount < 0) {
            longitudeCount = ByteHexUtil.setbit1(Math.abs(longitudeCount), 32);
        }

        String currentReceiveCountHexStr = ByteHexUtil.integerToHexString(currentReceiveCount);
        String latitudeHexStr = ByteHexUtil.integerToHexString(latitudeCount);
        String longitudeHexStr = ByteHexUtil.integerToHexString(longitudeCount);
        String directionHexStr = ByteHexUtil.integerToHexString(direction);
        // Speed is scaled by ten and truncated, so 12.34 becomes 123.
        String speedHexStr = ByteHexUtil.integerToHexString((int) (speed * 10));

        latitudeHexStr = ByteHexUtil.change16LsbToMsb(ByteHexUtil.complementCountIn16Byte(latitudeHexStr, 8));
        longitudeHexStr = ByteHexUtil.change16LsbToMsb(ByteHexUtil.complementCountIn16Byte(longitudeHexStr, 8));
        // Unlike latitude and longitude, speed is reordered before it is padded to four digits
        // below.
        speedHexStr = ByteHexUtil.change16MsbLsb(speedHexStr);

        // The counter is padded to two bytes and not reordered.
        String content = ByteHexUtil.complementCountIn16Byte(currentReceiveCountHexStr, 4);

        // The fields go in this order: counter, longitude, latitude, direction, speed, time, then
        // the FF end marker; the byte count is the content's hex length halved.
        content += longitudeHexStr +
                latitudeHexStr +
                ByteHexUtil.complementCountIn16Byte(directionHexStr, 4) +
                ByteHexUtil.complementCountIn16Byte(speedHexStr, 4) +
                buildYearMonthDayHourMinuteSecondCmd(year, month, day, hour, minute, second) +
                "FF";

        return buildCmd(content, 152, content.length() / 2);
    }

    /**
     * Frames command 160 from three parts: an action code as integerToHexString returns it, a
     * count padded to eight hex digits without reordering, and the time fields.
     */
    public static String buildBookRouteTopCmd(int orientAction, int count, int year, int month, int day, int hour, int minute, int second) {
        String orientActionStr = ByteHexUtil.integerToHexString(orientAction);
        String countStr = ByteHexUtil.integerToHexString(count);
        String timeStr = buildYearMonthDayHourMinuteSecondCmd(year, month, day, hour, minute, second);

        String cmdHexStr = orientActionStr +
                ByteHexUtil.complementCountIn16Byte(countStr, 8) +
                timeStr;

        return buildCmd(cmdHexStr, 160, cmdHexStr.length() / 2);
    }

    /**
     * 设置数据
     *
     * @param key   0x01 码表配置项
     * @param value 值
     */
    public static String buildSetDataCmd(int key, int value) {
        String keyStr = ByteHexUtil.integerToHexString(key);
        String valueStr = ByteHexUtil.integerToHexString(value);
        // The key goes in unpadded, and the value is padded to four hex digits (two bytes) without
        // reordering.
        String cmdHexStr = keyStr +
                ByteHexUtil.complementCountIn16Byte(valueStr, 4);

        return buildCmd(cmdHexStr, 162, cmdHexStr.length() / 2);
    }

    // <--- 请求到码表方式 start -->

    /**
     * 分包发给MCU
     * 请求状态给码表
     *
     * @param type 1接电话 2挂断电话 3连接成功 4断开连接
     */
    public static String buildReqStatusCmdToMcu(int type) {
        String typeStr = ByteHexUtil.integerToHexString(type);
        // The byte count is taken from the hex of type itself, so buildCmd pads nothing here.
        return buildCmd(typeStr, 24, typeStr.length() / 2);
    }

    /**
     * 分包发给MCU
     * 请求上传中心数据
     */
    public static String buildUploadDataCmdToMuc(int dataId) {
        // dataId is padded to two bytes, so command 25 carries a length of 2 when the id fits in
        // four hex digits.
        String typeStr = ByteHexUtil.complementCountIn16Byte(
                ByteHexUtil.integerToHexString(dataId), 4);
        return buildCmd(typeStr, 25, getCmdLength(typeStr));
    }

    /**
     * 请求方向
     */
    public static String buildD322RequestDir(int dataId) {
        String typeStr = ByteHexUtil.integerToHexString(dataId);
        return buildCmd(typeStr, 240, getCmdLength(typeStr));
    }

    /**
     * 请求方向2
     */
    public static String buildD322RequestDirWidthCount(int dir, int count) {
        // Direction and count are each padded to four hex digits, so the body is four bytes when
        // both values fit.
        String content = ByteHexUtil.complementCountIn16Byte(
                ByteHexUtil.integerToHexString(dir), 4)
                + ByteHexUtil.complementCountIn16Byte(
                ByteHexUtil.integerToHexString(count), 4);
        return buildCmd(content, 241, getCmdLength(content));
    }

    /**
     * 发送位置
     *
     * @param latitude  纬度，乘以1000000后取整
     * @param longitude 经度，乘以1000000后取整
     * @param direction 朝向
     * @param speed     速度，乘以10后取整
     */
    public static String buildSendGpsCmd(double latitude, double longitude,
                                         int direction, float speed) {
        if (direction < 0) {
            direction = ByteHexUtil.setbit1(Math.abs(direction), 16);
        } else {
            direction = ByteHexUtil.setbit0(direction, 16);
        }

        latitude = latitude * 1000000;
        longitude = longitude * 1000000;

        int latitudeCount = (int) latitude;
        int longitudeCount = (int) longitude;
        if (latitudeCount < 0) {
            latitudeCount = ByteHexUtil.setbit1(Math.abs(latitudeCount), 32);
        }
        if (longitudeCount < 0) {
            longitudeCount = ByteHexUtil.setbit1(Math.abs(longitudeCount), 32);
        }

        String latitudeHexStr = ByteHexUtil.integerToHexString(latitudeCount);
        String longitudeHexStr = ByteHexUtil.integerToHexString(longitudeCount);
        String directionHexStr = ByteHexUtil.integerToHexString(direction);
        String speedHexStr = ByteHexUtil.integerToHexString((int) (speed * 10));

        latitudeHexStr = ByteHexUtil.change16LsbToMsb(ByteHexUtil.complementCountIn16Byte(latitudeHexStr, 8));
        longitudeHexStr = ByteHexUtil.change16LsbToMsb(ByteHexUtil.complementCountIn16Byte(longitudeHexStr, 8));


        // The coordinate, direction and speed encoding matches buildSendLatLngCmd, but there is no
        // counter, time or end marker, and speed is padded without being reordered.
        String content = longitudeHexStr +
                latitudeHexStr +
                ByteHexUtil.complementCountIn16Byte(directionHexStr, 4) +
                ByteHexUtil.complementCountIn16Byte(speedHexStr, 4);

        return buildCmd(content, 163, content.length() / 2);
    }
    // <--- 请求到码表方式 end -->

    /**
     * 切换码表到升级模式
     *
     * @param type 类型 1_1请求更换2.0模式
     */
    public static String buildRequestUpdate2Cmd(int type) {
        return buildCmd(ByteHexUtil.integerToHexString(type), 176, 1);
    }

    /**
     * 时间 年月日时分秒
     */
    public static String buildYearMonthDayHourMinuteSecondCmd(int year, int month, int day, int hour, int minute,
                                                              int second) {
        String yearHex = ByteHexUtil.integerToHexString(year);
        String monthHex = ByteHexUtil.integerToHexString(month);
        String dayHex = ByteHexUtil.integerToHexString(day);
        String hourHex = ByteHexUtil.integerToHexString(hour);
        String minuteHex = ByteHexUtil.integerToHexString(minute);
        String secondHex = ByteHexUtil.integerToHexString(second);
        // Only the year is reordered and padded to two bytes; month through second are appended as
        // integerToHexString returns them, with no padding here.
        yearHex = ByteHexUtil.change16MsbLsb(yearHex);
        yearHex = ByteHexUtil.complementCountIn16Byte(yearHex, 4);

        return yearHex + monthHex + dayHex + hourHex + minuteHex + secondHex;
    }

    /**
     * 回复接收结果
     *
     * @param returnResult 返回结果
     */
    public static String buildSendReceiveReturnResult(int returnResult) {
        String returnResultHex = ByteHexUtil.integerToHexString(returnResult);
        return buildCmd(returnResultHex, 153, 1);
    }

    private static String buildCmd(String cmdHexStr, int cmdType, int contentLength) {
        // Content is padded to contentLength*2 hex digits and the length to four, giving code +
        // length + content; for contentLength 1 the content has two digits. Unlike the index
        // fields, the length is not passed through change16LsbToMsb.
        String newCmdHexStr = ByteHexUtil.complementCountIn16Byte(cmdHexStr, contentLength * 2);
        String typeStr = ByteHexUtil.integerToHexString(cmdType);
        String lengthStr = ByteHexUtil.complementCountIn16Byte(ByteHexUtil.integerToHexString(contentLength), 4);
        return typeStr + lengthStr + newCmdHexStr;
    }

    /**
     * 返回hex数据对应的字节数，奇数长度向上取整
     *
     * @param cmdHexStr 命令hex数据
     */
    private static int getCmdLength(String cmdHexStr) {
        if (cmdHexStr == null) {
            return 0;
        }
        // An odd hex count rounds up, so a five-digit string counts as 3 bytes, and buildCmd then
        // pads it to six digits.
        return cmdHexStr.length() % 2 == 0 ? cmdHexStr.length() / 2 : cmdHexStr.length() / 2 + 1;
    }
}
