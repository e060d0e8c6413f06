/*
 * Sends the 0600 control commands that start, restart and finish a 2.0 upgrade on the meter. Each
 * public method builds a command string with WriteCmdToSifliUtil.buildRequestUpdate2Cmd using code
 * 1, 2 or 3. It then passes the string to sendMsgToSifi, which wraps it with the "0600" head into
 * a queue of hex strings and writes each one to the meter's characteristic. SendOta2ToSifi calls
 * sendUpdate2BinComplete once the last requested firmware slice has been written. Callers get no
 * result back: failures are only logged.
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
import com.valdetra.smartmeter.protocol.BleWriteProtocolUtil;
import com.valdetra.smartmeter.protocol.socket.BleSocketUtil;
import com.valdetra.smartmeter.protocol.socket.WriteCmdToSifliUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.Queue;

/**
 * 发送0600的指令，用于请求升级。
 */
public class SendCmd6ToSifi {

    static SendCmd6ToSifi mSendCmd6ToSifi;

    public static SendCmd6ToSifi getInstance(){
        if(mSendCmd6ToSifi == null){
            mSendCmd6ToSifi = new SendCmd6ToSifi();
        }
        return mSendCmd6ToSifi;
    }

    /**
     * B. 请求开始升级
     */
    public void requestUpdate2BinStart(Context context){
        // Code 1 asks the meter to start the upgrade. The meter's answer arrives later as a "60"
        // command in ParserCmdFromSifit.
        String requestBatteryCmd = WriteCmdToSifliUtil.buildRequestUpdate2Cmd(1);
        LogUtil.d(SendOta2ToSifi.TAG, "---请求开始升级-----requestBatteryCmd="+requestBatteryCmd);
        if(!StringUtils.isEmpty(requestBatteryCmd)){
            sendMsgToSifi(context, requestBatteryCmd, null, "-请求申请开始2.0升级-");
        }
    }

    /**
     * B. 请求重启升级
     */
    public void requestUpdate2BinReboot(Context context){
        // Code 2 requests a reboot of the upgrade. It uses the same send path as the start
        // request.
        String requestBatteryCmd = WriteCmdToSifliUtil.buildRequestUpdate2Cmd(2);
        LogUtil.d(SendOta2ToSifi.TAG, "---请求重启升级-----requestBatteryCmd="+requestBatteryCmd);
        if(!StringUtils.isEmpty(requestBatteryCmd)){
            sendMsgToSifi(context, requestBatteryCmd, null, "-请求申请开始2.0升级-");
        }
    }

    /**
     * 发送固件包给码表----结束了---上传升级的数据
     */
    public void sendUpdate2BinComplete(Context context){
        // Code 3 tells the meter that all firmware data has been sent.
        String requestBatteryCmd = WriteCmdToSifliUtil.buildRequestUpdate2Cmd(3);
        LogUtil.d(SendOta2ToSifi.TAG, "---发送升级结束-----requestBatteryCmd="+requestBatteryCmd);
        if(!StringUtils.isEmpty(requestBatteryCmd)){
            sendMsgToSifi(context, requestBatteryCmd, null, "-发送已经发送2.0数据结束的指令-");
        }
    }

    /**
     * 发送命令
     * @param cmd 外层指令
     * @param cmds 多组并列指令的集合
     */
    private void sendMsgToSifi(final Context context, String cmd, Queue<String> cmds, final String tip){

        LogUtil.d(SendOta2ToSifi.TAG, "---开始执行升级-----sendMsgToSifi--11111111111----------");
        // Every caller here passes a null queue, so a command is dropped only when the string
        // itself is also null.
        if(cmd == null && cmds == null){
            return;
        }
        LogUtil.d(SendOta2ToSifi.TAG, "---开始执行升级-----sendMsgToSifi------------");
        // Device, GATT service and write characteristic are looked up on every call. If any one is
        // missing, the command is logged and silently dropped.
        BleDevice bleDevice = DemoCache.Companion.getMaBiaoDevice();
        if(bleDevice == null){
            LogUtil.e(SendOta2ToSifi.TAG, "--写入"+tip+"----码表BleDevice为空---");
            return;
        }
        BluetoothGattService mBluetoothGattService = BleSocketUtil.Companion.getCycleService(bleDevice);
        if(mBluetoothGattService == null){
            LogUtil.e(SendOta2ToSifi.TAG, "--写入"+tip+"----BluetoothGattService为空---");
            return;
        }
        BluetoothGattCharacteristic characteristic = BleSocketUtil.Companion.getCharateristicFromService(mBluetoothGattService, true);
        if(characteristic == null){
            LogUtil.e(SendOta2ToSifi.TAG, "--写入"+tip+"----characteristic为空---");
            return;
        }

        // When no ready-made queue is given, the command is split and framed under the "0600" head
        // by rebuildWriteComToSifit. Each queue element is one hex string to be written
        // separately.
        if(cmds == null){
            cmds = BleWriteProtocolUtil.rebuildWriteComToSifit("0600", cmd);
        }
        String justWrite = cmds.poll();
        LogUtil.d(SendOta2ToSifi.TAG, "---开始执行升级-----------------hex="+justWrite);
        // Every queued frame is handed to BleManager.write back to back, without waiting for the
        // previous write's callback. Split mode is on with a zero interval, so the library may
        // break a frame into smaller packets.
        while (justWrite != null){

            byte[] sendData = HexUtil.hexStringToBytes(justWrite);
            BleManager.getInstance().write(bleDevice,
                    String.valueOf(mBluetoothGattService.getUuid()),
                    characteristic.getUuid().toString(),
                    sendData, true, true, 0,
                    new BleWriteCallback() {

                        // The callbacks only log. Success or failure never reaches the caller or
                        // changes any state.
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            LogUtil.e(SendOta2ToSifi.TAG, "--写入"+tip+"内容--write success, current: "
                                    + current
                                    + " total: "
                                    + total
                                    + " justWrite: "
                                    + HexUtil.formatHexString(justWrite, true));
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            LogUtil.e(SendOta2ToSifi.TAG, "---------写入来"+tip+"ERROR-----"+exception.toString());
                        }
                    });
            justWrite = cmds.poll();
        }
    }
}
