/*
 * Frames firmware-upgrade packets for the meter and writes them over BLE. sendUploadBin passes the
 * raw chunk and its package index to buildUploadBinCmd, which lays out header, command code,
 * length field, index, chunk and end marker in one byte array. sendMsgToSifi then fills in any
 * missing device, service or characteristic from cached lookups and queues the write through
 * FastBle's BleManager. Results arrive later through the optional SendValueToSifiImpl listener,
 * and failures are tagged with the package index.
 */
package com.valdetra.smartmeter.protocol.socket;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.protocol.BleWriteProtocolUtil;
import com.valdetra.smartmeter.protocol.impl.SendValueToSifiImpl;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.LogUtil;

public class SendValueToSifi {
    /**
     * 发送升级包Byte内容
     *
     * @param bleDevice      码表设备，为空时使用缓存的码表设备
     * @param service        服务
     * @param characteristic 特征UUID
     */
    public static void sendUploadBin(BleDevice bleDevice, BluetoothGattService service,
                                     BluetoothGattCharacteristic characteristic,
                                     byte content[], int packageIndex, SendValueToSifiImpl sendValueToSifiImpl) {
        // A null chunk stops here with only a log line, so the listener gets neither success nor
        // failure for this package.
        if (content == null) {
            LogUtil.e("--发送数据包字节---value为空---");
            return;
        }
        LogUtil.e("??????----------buildUploadBinCmd()--Start----------");
        byte result[] = buildUploadBinCmd(content, packageIndex);
        LogUtil.e("??????----------buildUploadBinCmd()--End----------");
        // A null frame means buildUploadBinCmd rejected a negative index or hit an exception while
        // building; as with a null chunk, nothing is written and no callback fires.
        if (result != null) {
            sendMsgToSifi(bleDevice, service, characteristic, result, "-发送升级包Byte内容-", sendValueToSifiImpl,
                    packageIndex);
        } else {
            LogUtil.e("--发送数据包字节---Result为空---");
        }
    }

    private static byte[] buildUploadBinCmd(byte content[], int packageIndex) {
        if (content == null || packageIndex < 0) {
            return null;
        }

        //1、组下包号
        //下1包号 从0x00开始，累加次数，低位在前，高位在后，如：0x00 0x00 0x00 0x00。
        String packageIndexHexStr = ByteHexUtil.complementCountIn16Byte(ByteHexUtil.integerToHexString(packageIndex),
                8);
        // Padding to eight hex digits before the reorder keeps the index at four bytes whatever
        // its value, so index 1 still takes four bytes.
        packageIndexHexStr = ByteHexUtil.change16LsbToMsb(packageIndexHexStr);

        // 结束标志 0xFF
        String terminatorHexStr = ByteHexUtil.integerToHexString(255);
        // 升级包数据命令 0x9E
        String cmdHexStr = ByteHexUtil.integerToHexString(158);
        // The length field counts only what follows it (index, chunk and end marker) and is padded
        // to four hex digits; with four index bytes, a 100-byte chunk and a one-byte marker it
        // holds 105.
        String contentLengthHexStr
                = ByteHexUtil.complementCountIn16Byte(
                ByteHexUtil.integerToHexString(
                        packageIndexHexStr.length() / 2 + content.length + terminatorHexStr.length() / 2), 4);

        // allCmdLength also counts the command code and the length field itself; in the same
        // example, with a two-digit code, it is 1 + 2 + 105 = 108.
        int allCmdLength = cmdHexStr.length() / 2
                + contentLengthHexStr.length() / 2
                + packageIndexHexStr.length() / 2
                + content.length
                + terminatorHexStr.length() / 2;
        String headCmdHexStr = BleWriteProtocolUtil.getWriteHeadCmd("0500", allCmdLength);
        // The array size is built from hex-string lengths halved, which matches the byte arrays
        // hex2byte returns for even-length strings.
        byte[] result = new byte[headCmdHexStr.length() / 2 + allCmdLength];
        try {
            byte[] headCmdByte = ByteHexUtil.hex2byte(headCmdHexStr);//包头
            byte[] cmdByte = ByteHexUtil.hex2byte(cmdHexStr);
            byte[] contentLengthByte = ByteHexUtil.hex2byte(contentLengthHexStr);
            byte[] packageIndexByte = ByteHexUtil.hex2byte(packageIndexHexStr);
            byte[] terminatorByte = ByteHexUtil.hex2byte(terminatorHexStr);

            // position is the write cursor shared by the six copy loops; their order fixes the
            // wire layout, with the header first and the end marker last.
            int position = 0;

            for (int i = 0; i < headCmdByte.length; i++) {
                result[position] = headCmdByte[i];
                position++;
            }
            for (int i = 0; i < cmdByte.length; i++) {
                result[position] = cmdByte[i];
                position++;
            }
            for (int i = 0; i < contentLengthByte.length; i++) {
                result[position] = contentLengthByte[i];
                position++;
            }
            for (int i = 0; i < packageIndexByte.length; i++) {
                result[position] = packageIndexByte[i];
                position++;
            }
            for (int i = 0; i < content.length; i++) {
                result[position] = content[i];
                position++;
            }
            for (int i = 0; i < terminatorByte.length; i++) {
                result[position] = terminatorByte[i];
                position++;
            }

            return result;
        } catch (Exception e) {
            LogUtil.e("--发送数据包字节---拼接数据包出错---" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发送码表数据包
     *
     * @param bleDeviceMaBiao  码表设备
     * @param gattService      服务
     * @param characteristicMa 特征UUID
     */
    private static void sendMsgToSifi(BleDevice bleDeviceMaBiao, BluetoothGattService gattService,
                                      BluetoothGattCharacteristic characteristicMa, byte msg[], String msgLog, SendValueToSifiImpl sendValueToSifiImpl,
                                      int packageIndex) {
        if (msg == null) {
            return;
        }
        LogUtil.e("??????----------sendMsgToSifi()--发送Start----------");
        // The fallbacks run in this order because each lookup feeds the next: the cached meter
        // device feeds getCycleService, and that service feeds getCharateristicFromService.
        if (bleDeviceMaBiao == null) {
            bleDeviceMaBiao = DemoCache.Companion.getMaBiaoDevice();
        }

        if (gattService == null) {
            gattService = BleSocketUtil.Companion.getCycleService(bleDeviceMaBiao);
        }

        if (characteristicMa == null) {
            characteristicMa = BleSocketUtil.Companion.getCharateristicFromService(gattService, true);
        }

        // These checks come after the fallbacks, so they stop the send only when neither the
        // argument nor the cached lookup produced a value; no listener callback fires on these
        // returns.
        if (bleDeviceMaBiao == null) {
            LogUtil.e("--写入" + msgLog + "----码表BleDevice为空---");
            return;
        }
        if (gattService == null) {
            LogUtil.e("--写入" + msgLog + "----BluetoothGattService为空---");
            return;
        }
        if (characteristicMa == null) {
            LogUtil.e("--写入" + msgLog + "----characteristic为空---");
            return;
        }

        LogUtil.e("--写入" + msgLog + " 传输问题 " + "字节长度为：" + msg.length + "----要发送的内容为：" + ByteHexUtil.bytes2HexStr(msg));
        // The first false turns off FastBle's packet splitting and the interval is zero; service
        // and characteristic go by UUID string, and the call returns before the write completes.
        BleManager.getInstance().write(
                bleDeviceMaBiao,
                String.valueOf(gattService.getUuid()),
                characteristicMa.getUuid().toString(),
                msg,
                false,
                false,
                0,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {


                        LogUtil.e("--写入" + msgLog + "内容--write success, current: "
                                + current
                                + " total: "
                                + total
                                + " justWrite: "
                                + HexUtil.formatHexString(justWrite, true));

                        // The listener is optional; on success it receives FastBle's current and
                        // total counts and the written bytes unchanged.
                        if (sendValueToSifiImpl != null) {
                            sendValueToSifiImpl.onWriteSuccess(current, total, justWrite);
                        }
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        LogUtil.e("---------写入来" + msgLog + "ERROR-----" + exception.toString());
                        if (sendValueToSifiImpl != null) {
                            // Failure also passes the packageIndex captured from the enclosing
                            // call, so the listener can tell which upgrade package did not go out.
                            sendValueToSifiImpl.onWriteFailure(exception, packageIndex);
                        }
                    }
                });


        // This is logged as soon as the write is queued; success or failure comes later through
        // the callback above.
        LogUtil.e("??????----------sendMsgToSifi()-write()-发送End----------");

    }
}
