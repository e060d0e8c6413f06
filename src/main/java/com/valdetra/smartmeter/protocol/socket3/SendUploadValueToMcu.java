/*
 * Frames one firmware chunk and writes it over BLE. The chunk is picked from the OtaByteBean list
 * by dividing the start address by ReadFileUtil.getAimSize(). It is then framed as a write header,
 * a fixed command byte, a length field, an address and the payload, and written through
 * BleManager. Call setBleDevice and then setOtaByteBeanData, or getAssetData, which loads on a
 * background thread, before sendUploadBin. Write results go to the SendValueToSifiImpl handler. A
 * null device, service or characteristic is filled from DemoCache and BleSocketUtil lookups before
 * writing.
 */
package com.valdetra.smartmeter.protocol.socket3;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.ota.ReadFileUtil;
import com.valdetra.smartmeter.ota.bean.OtaByteBean;
import com.valdetra.smartmeter.protocol.BleWriteProtocolUtil;
import com.valdetra.smartmeter.protocol.impl.SendValueToSifiImpl;
import com.valdetra.smartmeter.protocol.socket.BleSocketUtil;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.LogUtil;

import java.util.ArrayList;

public class SendUploadValueToMcu {
    /**
     * Chunk list to send; setOtaByteBeanData sets it, getAssetData's worker thread replaces it,
     * and sendUploadBin reads it without synchronization, so a send started before loading ends
     * may see null or the older bean.
     */
    OtaByteBean otaByteBean;
    /**
     * Optional on-screen log sink; every use is null-checked, so leaving it unset only silences
     * those messages.
     */
    SendUploadToMcuLog logHandler;
    /**
     * Receives write success and failure callbacks; when null, results go only to LogUtil.
     */
    SendValueToSifiImpl mHandler;

    /**
     * 设置发送相关蓝牙信息数据
     *
     * @param handler
     * @param testLog
     */
    public void setBleDevice(SendValueToSifiImpl handler, SendUploadToMcuLog testLog) {
        this.mHandler = handler;
        this.logHandler = testLog;
    }

    /**
     * 设置发送的数据
     *
     * @param otaByteBean
     */
    public void setOtaByteBeanData(OtaByteBean otaByteBean) {
        // Stored as given, null included; the log prints true for null, and a later sendUploadBin
        // then returns early.
        this.otaByteBean = otaByteBean;
        LogUtil.d("YanMCU", "------传入OtaByteBean-------------" + (otaByteBean == null));
    }


    /**
     * 开始发送Bin
     * 所有参数为空时，使用默认值进行发送
     *
     * @param maBiaoBleDevice
     * @param maBiaoGattService
     * @param maBiaoBluetoothGattCharacteristic
     * @param sendStartAddress                  起始地址
     */
    public void sendUploadBin(BleDevice maBiaoBleDevice,
                              BluetoothGattService maBiaoGattService,
                              BluetoothGattCharacteristic maBiaoBluetoothGattCharacteristic,
                              int sendStartAddress) {

        if (otaByteBean == null) {
            LogUtil.d("YanMCU", "------要发送的数据包为空 otaByteBean==null  return");
            return;
        }

        ArrayList<byte[]> uploadBinDataList = otaByteBean.getByteList();
        // Integer division maps the address to a chunk: if getAimSize() returns 128, address 300
        // gives index 2. An index at or past the list size makes get() throw.
        int listIndex = sendStartAddress / ReadFileUtil.getAimSize();

        if (logHandler != null) {
            logHandler.showLog("数组的第几位：   index=" + listIndex);
        }
        LogUtil.d("数组的第几位：   index=" + listIndex);

        // The frame address is recomputed from the index, so an unaligned address is rounded down:
        // in the example above, 256 is sent, not 300.
        byte[] bytes = buildUploadBinCmd(uploadBinDataList.get(listIndex), ReadFileUtil.getAimSize() * listIndex);

        LogUtil.e("----发送MCU升级数据，------buildUploadBinCmd()--End----------");

        // A null frame means the chunk was null or assembly threw; nothing is written and the
        // handler is not called.
        if (bytes != null) {
            if (logHandler != null) {
                logHandler.showLog("开始发送内容到MCU   startAddr=" + sendStartAddress);
            }
            LogUtil.e("--发送数据包字节---MCU   startAddr=" + sendStartAddress);
            sendUploadCmdToMCu(maBiaoBleDevice, maBiaoGattService, maBiaoBluetoothGattCharacteristic, bytes, "发送数据包字节-发送升级包Byte内容-", mHandler, listIndex);
        } else {
            LogUtil.e("--发送数据包字节---Result为空---");
        }
    }

    /**
     * 拼接MCU升级数据包命令：包头 + 命令 + 数据长度 + 起始地址 + 数据
     *
     * @param result    要发送的数据
     * @param startAddr 数据的起始地址
     * @return
     */
    private static byte[] buildUploadBinCmd(byte[] result, int startAddr) {

        //判断传入的数据是否为空
        if (result == null || startAddr < 0) {
            return null;
        }

        // The address is turned into hex and passed to complementCountIn16Byte with width 8; its
        // byte count, startAddrStr.length()/2, is reused by both length values below.
        String startAddrStr = ByteHexUtil.complementCountIn16Byte(ByteHexUtil.integerToHexString(startAddr), 8);

        // The length field counts address plus payload only, not the command or itself: a 128-byte
        // chunk with an 8-character address string gives 132.
        int dataLength = result.length + startAddrStr.length() / 2;

        //这2个参数是固定的
        String cmdAddr2 = "0500";
        // Command code 26 in hex; together with cmdAddr2 it is the same for every chunk.
        String cmd2 = ByteHexUtil.integerToHexString(26);

        String dataLengthStr = ByteHexUtil.complementCountIn16Byte(ByteHexUtil.integerToHexString(dataLength), 4);

        // Body bytes after the header: with 4-, 2- and 8-character strings and 128 payload bytes
        // this is 2 + 1 + 4 + 128 = 135, which both goes to the header builder and sizes the
        // buffer.
        int sumLength = dataLengthStr.length() / 2 + cmd2.length() / 2 + startAddrStr.length() / 2 + result.length;
        String cmdHead = BleWriteProtocolUtil.getWriteHeadCmd(cmdAddr2, sumLength);
        // The buffer is sized from string lengths while the loops copy decoded arrays; any
        // exception from decoding or copying past its end is caught below and becomes a null
        // return.
        byte[] sendResult = new byte[cmdHead.length() / 2 + sumLength];

        try {
            byte[] cmdHeadBytes = ByteHexUtil.hex2byte(cmdHead);

            byte[] cmd2Bytes = ByteHexUtil.hex2byte(cmd2);
            byte[] dataLengthBytes = ByteHexUtil.hex2byte(dataLengthStr);
            byte[] startAddrBytes = ByteHexUtil.hex2byte(startAddrStr);


            // k is the write cursor shared by all five loops, so their order (head, command,
            // length, address, payload) is the byte order sent.
            int k = 0;
            for (int i = 0; i < cmdHeadBytes.length; i++) {
                sendResult[k] = cmdHeadBytes[i];
                k++;
            }
            for (int i = 0; i < cmd2Bytes.length; i++) {
                sendResult[k] = cmd2Bytes[i];
                k++;
            }
            for (int i = 0; i < dataLengthBytes.length; i++) {
                sendResult[k] = dataLengthBytes[i];
                k++;
            }
            for (int i = 0; i < startAddrBytes.length; i++) {
                sendResult[k] = startAddrBytes[i];
                k++;
            }


            for (int i = 0; i < result.length; i++) {
                sendResult[k] = result[i];
                k++;
            }


        } catch (Exception e) {
            LogUtil.e("--发送数据包字节---拼接数据包出错---" + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return sendResult;
    }

    /**
     * 向MCU写入数据
     *
     * @param maBiaoBleDevice                   蓝牙设备（null时使用默认值）
     * @param maBiaoGattService                 蓝牙GattService （null时使用默认值）
     * @param maBiaoBluetoothGattCharacteristic 蓝牙GattCharacteristic（null时使用默认值）
     * @param result
     */
    private void sendUploadCmdToMCu(BleDevice maBiaoBleDevice,
                                    BluetoothGattService maBiaoGattService,
                                    BluetoothGattCharacteristic maBiaoBluetoothGattCharacteristic,
                                    byte[] result, final String tip, SendValueToSifiImpl handler, final int index) {
        if (result == null) {
            return;
        }

        LogUtil.e("发送数据包字节----sendMsgToSifi()--发送Start----------");
        // Fallbacks run in dependency order: the cached device first, then the service looked up
        // from that device, then the characteristic from that service.
        if (maBiaoBleDevice == null) {
            maBiaoBleDevice = DemoCache.Companion.getMaBiaoDevice();
        }

        if (maBiaoGattService == null) {
            maBiaoGattService = BleSocketUtil.Companion.getCycleService(maBiaoBleDevice);
        }

        if (maBiaoBluetoothGattCharacteristic == null) {
            maBiaoBluetoothGattCharacteristic = BleSocketUtil.Companion.getCharateristicFromService(maBiaoGattService, true);
        }

        // These checks follow the fallbacks, so they also catch a lookup that found nothing; each
        // failure logs, shows a message and returns without calling handler, so the caller gets no
        // failure callback.
        if (maBiaoBleDevice == null) {
            LogUtil.e("--写入" + tip + "----码表BleDevice为空---");
            if (logHandler != null) {
                logHandler.showLog("码表 BleDevice 为空");
            }
            return;
        }
        if (maBiaoGattService == null) {
            LogUtil.e("--写入" + tip + "----BluetoothGattService为空---");
            if (logHandler != null) {
                logHandler.showLog("码表 BluetoothGattService 为空");
            }
            return;

        }

        if (maBiaoBluetoothGattCharacteristic == null) {
            LogUtil.e("--写入" + tip + "----characteristic为空---");
            if (logHandler != null) {
                logHandler.showLog("码表 characteristic 为空");
            }
            return;
        }

        LogUtil.e("发送数据包字节--写入" + tip + " 传输问题 字节长度为：" + result.length + "----要发送的内容为：" + ByteHexUtil.bytes2HexStr(result));

        // Service and characteristic are addressed by UUID string; index is captured by the
        // callback so a failure names the chunk that failed.
        BleManager.getInstance().write(
                maBiaoBleDevice,
                String.valueOf(maBiaoGattService.getUuid()),
                maBiaoBluetoothGattCharacteristic.getUuid().toString(),
                result,
                false,
                false,
                0,
                new BleWriteCallback() {


                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtil.e("发送数据包字节--写入" + tip + "内容--write success, current: "
                                + current
                                + " total: "
                                + total
                                + " justWrite: "
                                + HexUtil.formatHexString(justWrite, true));
                        if (handler != null) {
                            handler.onWriteSuccess(current, total, justWrite);
                        }

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtil.e("发送数据包字节---------写入来" + tip + "ERROR-----" + exception.toString());
                        if (handler != null) {
                            // Only failure carries the chunk index; success passes the library's
                            // current and total counters instead.
                            handler.onWriteFailure(exception, index);
                        }
                    }
                });

        LogUtil.e("??????----------sendMsgToSifi()-write()-发送End----------");
    }


    /**
     * Each call starts a new thread that replaces otaByteBean with the asset read result, possibly
     * null; completion is only logged, not signalled to callers.
     */
    public void getAssetData(Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                otaByteBean = ReadFileUtil.readAssetFile(context);

                // These checks only decide whether to log; a null or empty result is still stored.
                if (otaByteBean != null && otaByteBean.getByteList() != null && !otaByteBean.getByteList().isEmpty()) {
                    LogUtil.d("解析文件完成，可以发送数据！");
                }

            }
        }).start();

    }

}
