/*
 * Builds outgoing command strings for writing to the device, splitting a hex payload into packets
 * no larger than the BLE split-write size configured in fastble's BleManager.
 * rebuildWriteComToSifit reads that size and hands the payload to getWriteComToSifit. That method
 * cuts the payload into chunks and prefixes each one with the head type plus a length field from
 * getWriteHeadCmd. The packets go into a FIFO queue, so polling yields them in payload order.
 */
package com.valdetra.smartmeter.protocol;

import com.clj.fastble.BleManager;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 功能描述： 写入蓝牙 工具类
 */
public class BleWriteProtocolUtil {

    //计算应该发送的固件数据的大小
    public static int getUploadBinSendSize(int length, int value) {
        // Returns 0 when length is not positive. Otherwise it returns the smaller of value and the
        // split size minus the two header bytes, e.g. split 20 and value 100 give 18.
        int size = 0;
        if (length > 0) {
            //根据手机设定的“写入变长”，需要减掉前2个字节的协议头
            int splitWriteNum = BleManager.getInstance().getSplitWriteNum() - 2;
            size = Math.min(value, splitWriteNum);
        }

        return size;
    }

    /**
     * 此处的数据是用来重组后，准备写入无线的
     * 从手机写入数据到无线时，需要按蓝牙的写入分包大小手动分包
     *
     * @param headType 协议头类型
     * @param lock     要写入的十六进制数据
     */
    public static Queue<String> rebuildWriteComToSifit(String headType, String lock) {
        // An empty payload gives null rather than an empty queue.
        if (StringUtils.isEmpty(lock)) {
            return null;
        }
        return getWriteComToSifit(headType, lock, BleManager.getInstance().getSplitWriteNum());
    }

    /**
     * 重组  写入无线的数据
     *
     * @param realValue SIFIT协议
     * @param split     分包限制
     * @return 每包带协议头的数据队列
     */

    private static Queue<String> getWriteComToSifit(String headType, String realValue, int split) {
        Queue<String> comQueue;
        //先把所有的字节，以2个字符为单位算一下，一共有多少
        int byteCount = realValue.length() / 2;
        System.out.println("--byteCount=" + byteCount);

        //给要发送的所有数据区分开来，按split个一组区分
        comQueue = new LinkedList<>();
        //只有一包，直接发完
        if (byteCount <= split) {
            // The whole payload fits in one packet, so a single header with the total byte count
            // is prepended.
            String headCMD = getWriteHeadCmd(headType, realValue);

            comQueue.offer(headCMD + realValue);
        } else {
            int pkgCount;
            // This takes the ceiling of byteCount / split: integer division drops the remainder
            // and one is added. For example, 45 bytes with split 20 give 45 / 20 = 2, so 3
            // packets.
            if (byteCount % split == 0) {
                pkgCount = byteCount / split;
            } else {
                pkgCount = (int) (Math.round(byteCount / split + 1));
            }
            System.out.println("--pkgCount=" + pkgCount);

            //每包数据加上协议头，循环把每包数据组合发到消息队列
            if (pkgCount > 0) {
                for (int i = 0; i < pkgCount; i++) {
                    // Indices count hex characters, two per byte. With split 20, the 45-byte
                    // payload is cut at 0-40, 40-80 and 80-90, the last end clamped to the string
                    // length.
                    int indexStart = (i * split * 2);
                    int indexEnd = (i + 1) * split * 2;
                    if (indexEnd > realValue.length()) {
                        indexEnd = realValue.length();
                    }
                    String tempValue = realValue.substring(indexStart, indexEnd);

                    // Each packet gets its own header, so its length field holds that chunk's byte
                    // count, not the total. Split counts payload bytes only; the header is added
                    // on top.
                    String headCMD = getWriteHeadCmd(headType, tempValue);

                    comQueue.offer(headCMD + tempValue);
                }
            }
        }
        return comQueue;
    }


    //为指定长度的Data，匹配一个合适的长度头
    //headType 不能写死，分Upload\Upload2\log 等情况
    private static String getWriteHeadCmd(String headType, String value) {
        // Returns null for an empty value. Otherwise it returns headType followed by the hex byte
        // count (pairs of characters in value), with "00" put in front when the count is 255 or
        // less.
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        String headCMD = "";

        int byteCount = value.length() / 2;
        String length = byteCount <= 255 ? "00" + ByteHexUtil.integerToHexString(byteCount) : ByteHexUtil.integerToHexString(byteCount);
        headCMD = headType + length;
        return headCMD;
    }




    //无变长的重载================================================

    /**
     * 获取 写入蓝牙命令 的 协议头：命令类型 + 命令长度
     */
    public static String getWriteHeadCmd(String headType, int valueSize) {
        // This public variant takes the byte count directly; a zero or negative size gives an
        // empty string instead of null.
        if (valueSize <= 0) {
            return "";
        }
        LogUtil.e("------头字段2---  size=" + valueSize);

        String length;
        if (valueSize <= 255) {
            length = "00" + ByteHexUtil.integerToHexString(valueSize);
        } else {
            length = ByteHexUtil.integerToHexString(valueSize);
        }

        String headCmd = headType + length;

        LogUtil.e("------头字段2------headType=" + headType + "  length=" + length + "   headCmd=" + headCmd);
        return headCmd;
    }
}
