/*
 * Static conversions between byte arrays, hex text, binary text, ASCII text and numbers, used for
 * meter and advertisement data. The hex helpers differ in digit case and in padding: bytes2HexStr
 * writes lowercase, while byte2hex, parseByte2HexStr, integerToHexString and str2HexStr write
 * uppercase. Several string-reordering helpers (reverseHex, change16LsbToMsb, change16LsbMsb) swap
 * byte order for values sent least significant byte first. covert16to10 depends on charToByte, and
 * the integerToHexString padding is reused by strToASCII and the change16 methods. There are no
 * fields, so calls do not depend on one another.
 */
package com.valdetra.smartmeter.utils;

import java.math.BigInteger;

public class ByteHexUtil {

    /**
     * byte数组按UTF-8转成可读的文本字符串
     *
     * @param data
     * @return
     */
    public static String btye2Str(byte[] data) {
        String asciiStr = "";
        try {
            // trim() also strips trailing bytes at or below a space, such as zero padding in a
            // fixed-size payload. If decoding throws, the platform default charset is used
            // instead.
            asciiStr = new String(data, "UTF-8");
            asciiStr = asciiStr.trim();

        } catch (Exception e) {
            e.printStackTrace();
            asciiStr = new String(data);
        }

        return asciiStr;
    }

    /**
     * 将byte数组转换成16进制的字符串
     *
     * @param bb
     * @return
     */
    public static String bytes2HexStr(byte[] bb) {
        // A null array gives null and an empty array gives "". Each byte becomes two lowercase
        // digits, so {0x0A, 0xFF} gives "0aff".
        if (bb == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bb.length; i++) {
            // %X表示以十六进制形式输出，02表示不足两位前面补0输出；如果想输出小写形式，则换成%x
            builder.append(String.format("%02x", bb[i] & 0xff));
        }
        return builder.toString();
    }

    /**
     * byte[] 数组转成16进制字符串
     *
     * @param data
     * @return
     */
    public static final StringBuilder byte2hex(byte[] data) {
        if (data == null)
            return null;

        StringBuilder builder = new StringBuilder(data.length);
        String stmp;
        for (byte datum : data) {
            // Formatting a negative Byte with %X yields its unsigned value, so -1 gives "FF". The
            // trim removes the trailing space, so {0x0A, 0xFF} becomes "0AFF" with no separators.
            stmp = String.format("%02X ", datum).trim();
            builder.append(stmp);
        }

        return builder;
    }

    /**
     * 将4字节（高位在前）按IEEE 754单精度格式解析为float
     * @param b
     * @return float
     */
    public static float byte2int_Float(byte[] b) {
        int s = 0;

        int s0 = b[3] & 0xff;// 最低位
        int s1 = b[2] & 0xff;
        int s2 = b[1] & 0xff;
        // Needs at least four bytes and reads only the first four, with b[0] as the most
        // significant byte.
        int s3 = b[0] & 0xff;// 最高位
        s3 <<= 24;
        s2 <<= 16;
        s1 <<= 8;
        s = s0 | s1 | s2 | s3;


        // Reads the bits as an IEEE 754 single, so zero, subnormal, infinity and NaN are kept;
        // for example 0x3F800000 gives exponent 127 and mantissa 0, so the result is 1.0.
        float rate = Float.intBitsToFloat(s);


        return rate;


    }


    /**
     * @param str 用于将十六进制的字符串转换成byte[]
     * @return 返回十六进制对应的byte[]
     */
    public static final byte[] hex2byte(String str)
            throws IllegalArgumentException {
        // The length must be even. Any pair that is not hex makes parseInt throw
        // NumberFormatException.
        if (str.length() % 2 != 0) {
            throw new IllegalArgumentException();
        }
        char[] arr = str.toCharArray();
        byte[] b = new byte[str.length() / 2];
        for (int i = 0, j = 0, l = str.length(); i < l; i++, j++) {
            // i is advanced once here and once in the loop header, so each pass consumes two
            // characters; "0AFF" gives {10, -1}.
            String swap = "" + arr[i++] + arr[i];
            int byteint = Integer.parseInt(swap, 16) & 0xFF;
            b[j] = new Integer(byteint).byteValue();
        }
        return b;
    }

    public static int hexStrWidth8ByteToNegative(String hexString, int width) {
        // A single digit is read as a plain positive value.
        if (hexString.length() < 2) {
            return Integer.parseInt(hexString, 16);
        }
        String binaryStr = parseHexStr2Byte(hexString);
        int binaryStrLen = binaryStr.length();
        // width is a byte count and must be non-zero, or the modulo throws. The value is negative
        // only when its binary text, which has no leading zeros, fills an exact multiple of
        // width*8 bits. With width 1, "7f" gives the 7-bit text "1111111" and stays 127.
        if (binaryStrLen <= 0 || binaryStrLen % (width * 8) != 0) {
            return Integer.parseInt(hexString, 16);
        }
        // Reads the binary string as sign-magnitude, as the meter sends it: the leading 1 is
        // cleared and the rest is negated, so "ff" gives -127.
        return -Integer.parseInt(binaryStr.replaceFirst("1", "0"), 2);
    }

    public static String parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1)
            return null;
        // An empty string gives null. intValue keeps the low 32 bits, and toBinaryString drops
        // leading zeros, so "0f" gives "1111".
        return Integer.toBinaryString(new BigInteger(hexStr, 16).intValue());
    }


    public static String strToASCII(String str) {
        String strASCII = "";
        // Each char code is written with integerToHexString, so "A1" gives "4131"; chars above
        // 0xFF give four or more digits.
        for (int index = 0; index < str.length(); index++) {


            //16进制的ASCII码

            String strHex = integerToHexString((int) str.charAt(index));
            strASCII = strASCII + strHex;
        }

        return strASCII;
    }

    public static String integerToHexString(int str) {

// 1、将ASCII码转化为16进制数
        String strHex = Integer.toHexString(str);

        // 2、位数为奇数时，就在左边补0

        if ((strHex.length() % 2) != 0) {

            // Pads odd lengths only, so 5 gives "05" and 0x141 gives "0141".
            strHex = "0" + strHex;

        }
        return strHex.toUpperCase();
    }


    /**
     * 将byte 转成 16 进制
     *
     * @param b
     */
    public static String parseByte2HexStr(byte[] b) {
        StringBuffer sb = new StringBuffer();
        // Same output as bytes2HexStr but in uppercase.
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }


    /**
     * 以空格分隔的hex值转成ascii字符串
     * @param hexCode
     * @return
     */
    public static String convertHexToAsCall(String hexCode){
        StringBuilder sb = new StringBuilder();
        // The input is split on single spaces. An empty token, for example from a double space,
        // makes parseInt throw. Codes below 32 and 127 are dropped, so "48 69 0A" gives "Hi".
        String[] hex = hexCode.split(" ");
        for(String c : hex){
            int ac = Integer.parseInt(c, 16);
            if(ac >= 32 && ac != 127) {
                sb.append((char)ac);
            }
        }
        return sb.toString();
    }

    /**
     * 连续的hex值（每两位一个字符）转成ascii字符串
     * @param hexCode
     * @return
     */
    public static String convertHexToAsCallTimr(String hexCode){
        // Null, empty or odd-length input gives "". Otherwise each digit pair is one char with the
        // same filter, so "48690A" gives "Hi".
        if (hexCode == null || "".equals(hexCode) || hexCode.length() % 2 > 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<hexCode.length() /2;i++){
            String beanStr = hexCode.substring(i*2,(i+1)*2);
            //转成十进制
            int ac = Integer.parseInt(beanStr, 16);
            if(ac >= 32 && ac != 127) {
                sb.append((char)ac);
            }
        }
        return sb.toString();
    }



    /**
     * 将16进制字符串转换为10进制
     *
     * @param val
     * @return
     */
    public static int covert16to10(String val) {
        if (val == null || "".equals(val))
            return 0;
        // charToByte knows only uppercase digits, so the text is uppercased first. The zero
        // padding does not change the value: "141" becomes "0141", which is 1*256 + 4*16 + 1 =
        // 321.
        val = val.toUpperCase();
        if (val.length() % 2 != 0)
            val = "0" + val;
        int result = 0;
        int len = val.length();
        for (int i = 0; i < len; i++) {
            byte tempVal = charToByte(val.charAt(i));
            result += (tempVal * Math.pow(16, len - i - 1));
        }
        return result;
    }

    /**
     * 将char转换成对应byte字节值
     * @param c 输入的要转换的char
     * @return 转换成对应的byte值
     */
    public static byte charToByte(char c) {
        // Gives the digit's index from 0 to 15, or -1 for any character that is not an uppercase
        // hex digit.
        byte byteValue = (byte)"0123456789ABCDEF".indexOf(c);
        return byteValue;
    }
    /**
     * 将16进制的字符串转换成一个byte数组
     *
     * @param hexStr 16进制表现的字符串
     * @return
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        int length = hexStr.length() / 2;
        System.out.println(length);
        //每两位生成一个字节
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Each digit pair is decoded as one byte value from "00" to "FF"; a trailing odd
            // digit is ignored.
            b[i] = Integer.decode("0x" + hexStr.substring(pos, pos + 1)
                    + hexStr.substring(pos + 1, pos + 2)).byteValue();
        }
        return b;
    }

    /**
     * 16进制字符串高低位互换,输入为高->低，输出为低->高
     * @param content
     * @return String
     */
    public static String reverseHex(String content){
        // Swaps two-character groups from both ends toward the middle, so it expects an even
        // number of digits. "AABBCCDD" gives "DDCCBBAA", and "1E0023" gives "23001E": the middle
        // group swaps with itself.
        int headfirst = 0;
        char[] ca = content.toCharArray();
        char ca1, ca2;
        int start, end;
        int length = ca.length; //字符个数
        end  = length - 2;  //String结尾字符前一个字符索引
        int i;
        for (i = 0; i < length / 2; i += 2){
            start = headfirst + i;
            ca1 = ca[start];
            ca2 = ca[start + 1];
            ca[start] = ca[end - i];
            ca[start + 1] = ca[end + 1 - i];
            ca[end - i] = ca1;
            ca[end + 1 - i] = ca2;
        }
        return new String(ca);
    }
    /**
     * 字符串的字节转成16进制字符串
     * @param value
     * @return String
     */
    public static String str2HexStr(String value) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes uses the platform default charset. Each byte is split into its high and low
        // nibble, so "Hi" gives "4869".
        byte[] bs = value.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /**
     * int到byte[] 由高位到低位
     *
     * @param i 需要转换为byte数组的整型值。
     * @return byte数组
     */
    public static byte[] intToByteArray(int i) {
        // Big-endian order: 0x01020304 gives {1, 2, 3, 4}.
        return new byte[]{(byte) ((i >> 24) & 0xFF), (byte) ((i >> 16) & 0xFF), (byte) ((i >> 8) & 0xFF), (byte) (i & 0xFF)};
    }

    /**
     * 16进制表示的字符串转换为高低位对调。
     * 比如00 00 64对调为64 00 00。
     * 传入的是msb高位开始，输出的是低位LSB
     * @return String
     */
    public static String change16LsbToMsb(String hexStr) {
        // Same swap as reverseHex, so the comment's "00 00 64" must be passed without spaces, as
        // "000064", to give "640000".
        int headfirst = 0;
        char[] ca = hexStr.toCharArray();
        char ca1, ca2;
        int start, end;
        int length = ca.length; //字符个数
        end = length - 2;  //String结尾字符前一个字符索引
        int i;
        for (i = 0; i < length / 2; i += 2) {
            start = headfirst + i;
            ca1 = ca[start];
            ca2 = ca[start + 1];
            ca[start] = ca[end - i];
            ca[start + 1] = ca[end + 1 - i];
            ca[end - i] = ca1;
            ca[end + 1 - i] = ca2;
        }
        hexStr = new String(ca);
        //1E 00 00 变 00 00 1E
        return hexStr;
    }

    /**
     * 将16进制表示的字符串拆分为最低字节和其余高位两部分，
     * 按高位在前、低位在后重新拼接成16进制字符串（每部分补齐为偶数位）
     *
     * @return String
     */
    public static String change16MsbLsb(String hex) {
        // Parses the whole text as one number, so empty or non-hex input throws
        // NumberFormatException. Both parts are even-padded, so "123" gives "01" + "23" = "0123"
        // and "1E0000" gives "1E00" + "00".
        Long binary = Long.parseLong(hex, 16);
        int lo = (int) (binary & 0xFF);
        int hi = (int) (binary >>> 8);
        return integerToHexString(hi) + integerToHexString(lo);
    }

    /**
     * 将16进制表示的字符串按字节逆序，低位对调高位。比如传入1E 23返回值为231E（就是两个字节的高低位对调）
     * 传入的是msb高位开始，输出的是低位lsb
     *
     * @return String
     */
    public static String change16LsbMsb(String hex) {
        //1E 00 00 变 00 00 1E
        Long binary = Long.parseLong(hex, 16);
        // Emits the lowest byte first, then each higher byte until nothing non-zero is left:
        // "1E0000" gives "00001E". Leading zero bytes of the input are lost, so "00001E" gives
        // just "1E".
        int lsb = (int) (binary & 0xFF);
        int msb = (int) (binary >>> 8);
        String result = integerToHexString(lsb);
        while (msb > 0) {
            result += integerToHexString(msb & 0xFF);
            msb = (msb >>> 8);
        }
        return result;
    }


    /**
     * 为16进制字符串补齐长度。如0012补到6位是000012
     * @param latenth 需要把16进制字符串补齐到的目标长度
     * @param hexsStr 进行补齐的16进制字符串，缺省部分补0，以hex高位到低位补齐
     * @return 返回补齐的16进制字符串
     */
    public static String complementCountIn16Byte(String hexsStr, int latenth) {
        // Null or empty input comes back unchanged. Longer input is never cut, and shorter input
        // is padded with zeros on the left, so "0012" with 6 gives "000012".
        if (StringUtils.isEmpty(hexsStr)) {
            return hexsStr;
        }
        int curLength = hexsStr.length();
        if (curLength >= latenth) {
            return hexsStr;
        }
        for (int i = 0; i < latenth - curLength; i++) {
            hexsStr = "0" + hexsStr;
        }
        return hexsStr;
    }
    //将第n位（从1开始）置0
    public static int setbit0(int x, int n) {
        // Bits are counted from 1, so setbit0(7, 2) gives 5 and setbit1(0, 3) gives 4.
        return x & ~(1 << (n-1));
    }

    //将第n位（从1开始）置1
    public static int setbit1(int x, int n) {
        return x | (1 << (n-1));
    }

}
