/*
 * Answers the meter's requests for firmware data during a 2.0 upgrade. Each request is an
 * UpgradeConditionBean with a start address, a byte count and a request type. startUpgrade cuts
 * that many bytes from the chunked image in OtaByteBean with getValue, then frames them with the
 * 0600 head in buildUploadBinCmd and writes them over BLE in sendMsgToSifi. When the final packet
 * of a write succeeds, the callback decides the next step. It either sends the following slice
 * from an advanced address or, for request type 1 or at the end of the image, resets the shared
 * address and tells the meter the data is complete through SendCmd6ToSifi. The static startAddr
 * and sendCount are shared by all calls, so only one transfer should run at a time.
 */
package com.valdetra.smartmeter.protocol.socket2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.ota.bean.OtaByteBean;
import com.valdetra.smartmeter.protocol.BleWriteProtocolUtil;
import com.valdetra.smartmeter.protocol.bean.UpgradeConditionBean;
import com.valdetra.smartmeter.protocol.impl.SendValueToSifiImpl;
import com.valdetra.smartmeter.protocol.socket.BleSocketUtil;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.LogUtil;

import java.util.ArrayList;

/**
 * 2.0升级
 * 跟码表交互数据，回应码表“请求数据” ，发送升级包给码表
 */
public class SendOta2ToSifi {
    public static String TAG = "upgrade";
    /**
     * Holds the byte offset of the slice being sent. It is overwritten on every startUpgrade call,
     * advanced in the success callback, and set back to -1 when a transfer is complete.
     */
    static int startAddr = -1;//如果-1说明没有正在发送文件的内容
    static int sendCount = 0;//数据发送次数查看

    /**
     * 收到码表请求升级包数据指令后，发送对应的升级包数据。
     */
    public static void startUpgrade(final Context context, final UpgradeConditionBean conditionBean, final OtaByteBean otaByteBean){
        // A null bean maps to address -1, but the private overload returns at once for a null bean
        // anyway.
        startUpgrade(context, conditionBean, otaByteBean, conditionBean == null ? -1 : conditionBean.getIndexAddr());
    }

    private static void startUpgrade(final Context context, final UpgradeConditionBean conditionBean, final OtaByteBean otaByteBean, final int addr){
        LogUtil.e(TAG, "---收到码表请求获取的升级数据包信息，准备发送数据--startUpgrade---");
        if(conditionBean == null || otaByteBean == null || otaByteBean.getByteList() == null){
            return;
        }
        final ArrayList<byte[]> mByteList = otaByteBean.getByteList();
        //首先确定要从第几个开始发送
        startAddr = addr;
        final int needLength = conditionBean.getDataTotal();
        final int totalLength = otaByteBean.getByteSum();

        byte[] value = null;
        byte[] sendBytes = null;
        // Both request types cut the slice the same way. They differ only in the success callback:
        // type 1 ends after this one slice, while other types keep sending until the image is
        // exhausted.
        if(conditionBean.getReqType() == 1){
            //1 只请求固件包数据
            //首先截取需要发送的数据
            value = getValue(mByteList, startAddr, needLength);//从从startAddr开始获取needLength个字节
            sendBytes = buildUploadBinCmd(value, startAddr);
        }else {
            //其他类型：同样从startAddr开始发送
            value = getValue(mByteList, startAddr, needLength);//从从startAddr开始获取needLength个字节
            sendBytes = buildUploadBinCmd(value, startAddr);
        }

        final byte[] realValue = value;
        if(sendBytes != null){
            LogUtil.e(TAG, "---开始发送数据---");
            sendMsgToSifi(sendBytes, "----发送升级包Byte内容-", startAddr, new SendValueToSifiImpl() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    // With split writes the library reports progress packet by packet. Only the
                    // callback for the last packet (current == total) goes on, so the next step
                    // runs once per slice.
                    if(current < total){
                        return;
                    }
                    if(conditionBean.getReqType() == 1){
                        startAddr = -1;
                        LogUtil.e(TAG, "--升级2.0--只请求数据---并发送成功----");
                        SendCmd6ToSifi.getInstance().sendUpdate2BinComplete(context);//告诉码表数据已经发送结束
                    } else if(realValue != null && (realValue.length < needLength || totalLength <= startAddr+needLength)){
                        startAddr = -1;
                        LogUtil.e(TAG, "--升级2.0--最后一条数据，发送成功---并发送成功----");
                        SendCmd6ToSifi.getInstance().sendUpdate2BinComplete(context);//告诉码表数据已经发送结束
                    }else{
                        // The slice just sent is added to the address using its real length. The
                        // same bean is then reused, so every following slice asks for dataTotal
                        // bytes again.
                        if(totalLength > startAddr+needLength){
                            //表示还没有发送完
                            if(realValue != null){
                                startAddr = startAddr+realValue.length;
                            }
                            sendCount++;
                            LogUtil.e(TAG, "--升级2.0--第"+sendCount+"次发送---并发送成功----");
                            // The next slice is sent from inside the write callback. Each
                            // recursion starts only after the previous slice's last packet was
                            // confirmed.
                            startUpgrade(context, conditionBean, otaByteBean, startAddr);
                        }
                    }
                }

                @Override
                public void onWriteFailure(BleException exception, int current) {
                    LogUtil.e(TAG, "--发送数据包字节---出错了---"+exception.toString());
                }
            });
        }else {
            LogUtil.e(TAG, "--发送数据包字节---Result为空---");
        }
    }

    private static byte[] getValue(ArrayList<byte[]> mByteArray, int index, int needLength) {
        if (mByteArray == null || mByteArray.isEmpty() || index < 0 || needLength < 0) {
            return null;
        }
        int totalLength = getEnoughValueSize(mByteArray, index, needLength);
        if(totalLength < 0){
            return null;
        }
        if(totalLength < needLength){
            //剩余数据不足needLength时，按剩余的真实长度来截取
            needLength = totalLength;
        }
        // The chunk size used for index arithmetic comes from the first chunk. The division below
        // assumes every chunk before the last has that size.
        int i = mByteArray.get(0).length;
        if(i <= 0){
            return null;
        }
        byte[] result = new byte[needLength];
        // Converts a flat byte offset into a chunk and a position inside it. With 20-byte chunks
        // and index 45, copying starts at chunk 2, byte 5.
        int index1 = index / i;
        int index2 = index % i;
        LogUtil.d(DemoCache.Companion.getTAG(), "index="+index1+"  index2="+index2);
        int k = 0;
        // Copies across chunk boundaries. After the first chunk, the inner index restarts at 0,
        // and copying stops once needLength bytes are taken or the chunks run out.
        while (k < needLength && mByteArray.size() > index1) {
            byte[] bArr = mByteArray.get(index1);
            for(int i2 = index2; i2 < bArr.length && k < needLength; i2++){
                result[k] = bArr[i2];
                k++;
            }
            index1++;
            index2 = 0;
        }
        return result;
    }

    private static int getEnoughValueSize(ArrayList<byte[]> value, int index, int needLength) {
        int totalValueSize = 0;
        if (value != null && !value.isEmpty()) {
            // Subtracts index from the last chunk's length and adds the first chunk's length times
            // the other chunk count, then caps the result at needLength. For three 20-byte chunks,
            // index 10 and need 30: (20−10)+20×2 = 50, capped to 30.
            totalValueSize = (value.get(value.size()-1).length - index) + (value.get(0).length) * (value.size() - 1);
            if(totalValueSize > needLength){
                totalValueSize = needLength;
            }
        }
        return totalValueSize;
    }

    /**
     * A. 上传升级数据，拼接0600升级包指令
     * @param bytes 要发送的固件数据，为null时返回null
     * @param startAddr int类型 表示在固件包中的起始字节位置
     */
    private static byte[] buildUploadBinCmd(byte[] bytes, int startAddr){
        if(bytes == null || startAddr < 0){
            return null;
        }
        // The start address is padded to 8 hex digits (4 bytes) and then reordered by
        // change16LsbToMsb. The data size is padded to 4 hex digits (2 bytes).
        String startAddrTmp = ByteHexUtil.change16LsbToMsb(
                ByteHexUtil.complementCountIn16Byte(ByteHexUtil.integerToHexString(startAddr), 8)
        );
        //起始地址
        String startAddrHex = startAddrTmp;
        //数据大小
        String resultLengthHex = ByteHexUtil.complementCountIn16Byte(ByteHexUtil.integerToHexString(bytes.length), 4);
        //总长度大小：起始地址大小+数据大小+bytes.length字节
        String totalLengthHex = ByteHexUtil.integerToHexString(startAddrHex.length()/2+resultLengthHex.length()/2+bytes.length);
        //指令名：升级指令
        String nameCmd = ByteHexUtil.integerToHexString(178);
        // The frame body is the command name, the length field, address, size and data. This body
        // length is passed to getWriteHeadCmd so the 0600 head carries it.
        int totalLength = nameCmd.length()/2+totalLengthHex.length()/2+startAddrHex.length()/2+resultLengthHex.length()/2 + bytes.length;
        String head = "0600";
        //指令头
        String realCmd = BleWriteProtocolUtil.getWriteHeadCmd(head, totalLength);
        // The buffer is exactly head plus body, filled in order: head, name, length, start
        // address, data size, data. Any change to a field's width must also change totalLength, or
        // the copies overrun or leave trailing bytes.
        byte[] realBytes = new byte[realCmd.length()/2 + totalLength];
        try {
            byte[] headBytes = ByteHexUtil.hex2byte(realCmd);
            byte[] nameCmdBytes = ByteHexUtil.hex2byte(nameCmd);
            byte[] totalLengthBytes = ByteHexUtil.hex2byte(totalLengthHex);
            byte[] startAddrBytes = ByteHexUtil.hex2byte(startAddrHex);
            byte[] resultLengthBytes = ByteHexUtil.hex2byte(resultLengthHex);

            int i = 0;
            for(int k = 0; k < headBytes.length; k++){
                realBytes[i] = headBytes[k];
                i++;
            }
            for(int k = 0; k < nameCmdBytes.length; k++){
                realBytes[i] = nameCmdBytes[k];
                i++;
            }
            for(int k = 0; k < totalLengthBytes.length; k++){
                realBytes[i] = totalLengthBytes[k];
                i++;
            }
            for(int k = 0; k < startAddrBytes.length; k++){
                realBytes[i] = startAddrBytes[k];
                i++;
            }
            for(int k = 0; k < resultLengthBytes.length; k++){
                realBytes[i] = resultLengthBytes[k];
                i++;
            }
            for(int k = 0; k < bytes.length; k++){
                realBytes[i] = bytes[k];
                i++;
            }
            return realBytes;
        }catch (Exception e){
            LogUtil.e(TAG, "--发送数据包字节---拼接数据包出错---"+e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param peparedata 准备发送的字节数据
     */
    private static void sendMsgToSifi(byte[] peparedata, final String tip, final int offsetCount, final SendValueToSifiImpl sendValueToSifiImpl){
        // As in SendCmd6ToSifi, a missing device, service or characteristic ends the send without
        // calling either callback. The upgrade chain then simply stops.
        if(peparedata == null){
            return;
        }
        BleDevice bleDevice = DemoCache.Companion.getMaBiaoDevice();
        if(bleDevice == null){
            LogUtil.e(TAG, "--写入"+tip+"----码表BleDevice为空---");
            return;
        }
        BluetoothGattService mBluetoothGattService = BleSocketUtil.Companion.getCycleService(bleDevice);
        if(mBluetoothGattService == null){
            LogUtil.e(TAG, "--写入"+tip+"----BluetoothGattService为空---");
            return;
        }
        BluetoothGattCharacteristic characteristic = BleSocketUtil.Companion.getCharateristicFromService(mBluetoothGattService, true);
        if(characteristic == null){
            LogUtil.e(TAG, "--写入"+tip+"----characteristic为空---");
            return;
        }

        LogUtil.e(TAG, "--写入"+tip+"   字节长度为："+peparedata.length+"----要发送的内容为："+ ByteHexUtil.bytes2HexStr(peparedata));
        BleManager.getInstance().write(bleDevice,
                String.valueOf(mBluetoothGattService.getUuid()),
                characteristic.getUuid().toString(),
                peparedata, true, true,0, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtil.e(TAG, "--写入"+tip+"内容--write success, current: "
                                + current
                                + " total: "
                                + total
                                + " justWrite: "
                                + HexUtil.formatHexString(justWrite, true));
                        // Progress is forwarded for every packet. Filtering for the last packet
                        // happens in startUpgrade's callback.
                        if(sendValueToSifiImpl != null){
                            sendValueToSifiImpl.onWriteSuccess(current, total, justWrite);
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtil.e(TAG, "---------写入来"+tip+"ERROR-----"+exception.toString());
                        if(sendValueToSifiImpl != null){
                            // The slice's start address is passed to the failure handler. The
                            // handler in startUpgrade only logs, so a failed slice is not resent
                            // from here.
                            sendValueToSifiImpl.onWriteFailure(exception, offsetCount);
                        }
                    }
                });
    }
}
