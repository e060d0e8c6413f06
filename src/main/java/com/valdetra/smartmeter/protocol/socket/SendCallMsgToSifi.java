/*
 * Builds hex command strings for the paired device and writes them over Bluetooth LE with FastBle.
 * Each public sender asks WriteCmdToSifliUtil for a command and drops it when the result is null
 * (or empty, for most senders). It then hands the command to the private sendMsgToSifi. That
 * method resolves the target device, falling back to the device cached in DemoCache, and finds the
 * service and write characteristic through BleSocketUtil. It turns the command into a queue of
 * frames and writes them one after another, chaining each write from the previous success
 * callback. A static listener, set through getInstance(impl), hears of every write success and
 * failure.
 */
package com.valdetra.smartmeter.protocol.socket;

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
import com.valdetra.smartmeter.protocol.impl.SendCallMSgToSifiImpl;
import com.valdetra.smartmeter.utils.FileLogUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.Queue;

public class SendCallMsgToSifi {

    /**
     * Single shared instance, created lazily by whichever getInstance overload runs first; it
     * holds no state of its own, so every caller shares the static listener below.
     */
    static SendCallMsgToSifi mSendCallMsgToSifi;
    /**
     * Static, so the latest getInstance(impl) call replaces the listener for all callers; passing
     * a null impl clears it, and write callbacks then notify no one.
     */
    static SendCallMSgToSifiImpl mSendCallMSgToSifiImpl;


    /**
     * Returns the shared instance without touching the listener, so a listener set earlier stays
     * in effect.
     */
    public static SendCallMsgToSifi getInstance() {
        if (mSendCallMsgToSifi == null) {
            mSendCallMsgToSifi = new SendCallMsgToSifi();
        }
        return mSendCallMsgToSifi;
    }

    /**
     * Replaces the listener with impl on every call, even when the instance already existed.
     */
    public static SendCallMsgToSifi getInstance(SendCallMSgToSifiImpl impl) {
        if (mSendCallMsgToSifi == null) {
            mSendCallMsgToSifi = new SendCallMsgToSifi();
        }
        SendCallMsgToSifi.mSendCallMSgToSifiImpl = impl;
        return mSendCallMsgToSifi;
    }

    /**
     * 发送来电号码给码表
     * @param phoneNum
     */
    public void sendPhoneNumberToSifi(Context c,String phoneNum){
        // A null or empty number is logged and dropped before any command is built, so nothing
        // reaches the device.
        if (StringUtils.isEmpty(phoneNum)) {
            LogUtil.e("--手机号为空--"+phoneNum);
            return;
        }
        String command = WriteCmdToSifliUtil.buildCallPhoneNumber(phoneNum);
        // Only a null command is rejected here, while most later senders also drop an empty string
        // through StringUtils.isEmpty.
        if(command != null){
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),command,"-来电号码-");
        }else{
            LogUtil.e("--构建的来电号码为空---");
        }
    }

    /**
     * 返回给码表来电时的状态
     * @param status
     */
    public void sendPhoneStatusToSifi(Context c,int status){
        // status is passed unchanged to the builder, which decides how each value is encoded.
        String command = WriteCmdToSifliUtil.buildPhoneStatusCmd(status);
        if(command != null){
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),command,"-来电状态-");
        }else{
            LogUtil.e("--构建的来电状态为空---");
        }
    }

    /**
     * 发送短信信息给设备
     */
    public void sendSMSToSifi(Context c,String type,String phoneNumer){

        // The command is built before this log line, so the raw type and number are logged whether
        // or not building succeeded.
        String command = WriteCmdToSifliUtil.buildSMSCmd(type,phoneNumer);
        LogUtil.e("---收到信息通知：-type="+type+"   phoneNumber="+phoneNumer);

        if(command != null){
         sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),command,"-短信提醒-");
        }else{
            LogUtil.e("--构建的短信号码为空---");
        }
    }

    /**
     * 发送需要显示的的昵称、微信
     * @param c
     * @param type
     * @param nickName
     */
    public void sendNickNameToSifi(Context c,int type,String nickName){
        // The command depends only on type and nickName; the label chosen below only names the
        // message in the log and in the tip passed to the sender.
        String command = WriteCmdToSifliUtil.buildNickNameCmd(type,nickName);

        String typeStr;

          // Types 2 to 5 get their own labels, and any other value, including 0 or a negative
          // number, falls back to the phone label; for example type 7 produces the tip
          // "电话-昵称或内容提醒-".
          if(type == 2){
              typeStr = "短信";
          }else if(type == 3){
              typeStr = "微信";
          }else if(type == 4){
              typeStr = "QQ";
          }else if(type == 5){
              typeStr = "脸书";
          }else{
              typeStr = "电话";
          }

        LogUtil.e("---收到信息通知：-typeStr="+typeStr+"   nickName="+nickName);

        if(command != null){
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(), command,typeStr + "-昵称或内容提醒-");
        }else{
            LogUtil.e("--构建的昵称为空---");
        }
    }

    /**
     * 发送配对码
     */
    public void sendPairingCodeToSifi(Context c,BleDevice bleDevice, int code) {
        // Writes to the bleDevice argument rather than the cached device; only a null argument
        // makes the sender fall back to the cached one.
        String sendPairingCodeCmd = WriteCmdToSifliUtil.buildPairingCodeCmd(code);
        if (!StringUtils.isEmpty(sendPairingCodeCmd)) {
            LogUtil.e("BleBin", "--发送配对码---code=" + code);
            sendMsgToSifi(c,bleDevice,sendPairingCodeCmd,"-配对码-");
        }
    }

    /**
     * 返回给码表的配对结果
     */
    public void sendPairingResultToSifi(Context c,BleDevice bleDevice,int result) {
        // The result is also appended to the tip, so a result of 1 is logged as "-配对结果-1".
        String sendPairingCodeResultCmd = WriteCmdToSifliUtil.buildPairingCodeResultCmd(result);
        if (!StringUtils.isEmpty(sendPairingCodeResultCmd)) {
            LogUtil.e("BleBin", "--配对结果---result=" + result);
            sendMsgToSifi(c,bleDevice,sendPairingCodeResultCmd,"-配对结果-" + result);
        }
    }

    /**
     * 请求获取运动记录数据
     */
    public void sendRequestRecordData(Context c,int requestType, BleDevice device) {
        // device is passed through as given; a null device makes the sender use the cached device.
        String requestCmd = WriteCmdToSifliUtil.buildRequestDataCmd(requestType);
        if (!StringUtils.isEmpty(requestCmd)) {
           sendMsgToSifi(c,device, requestCmd ,"---发送请求获取数据命令---");
        }
    }

    /**
     * 导航发送信息给设备
     *
     * @param id    路线ID
     * @param distanceToTurnPoint 转向点距离
     * @param remainingDistanceAll 剩余总距离
     * @param remainingTime 剩余时间
     * @param arrivalTime    到达时间
     * @param turnPointType    转向类型
     * @param roundaboutCount  第几个环岛
     */
    public void sendBookRouteInfoToDevice(Context c,int id, int distanceToTurnPoint, int remainingDistanceAll, int remainingTime,
                                          int arrivalTime, int turnPointType, int roundaboutCount ,
                                          int nextRoadMaxSpeed) {
        // All eight values go unchanged to the builder, and a null device is passed, so the frames
        // go to whichever device is cached when the send runs.
        String bookRouteInfoCmd = WriteCmdToSifliUtil.buildBookRouteTopCmd(id,distanceToTurnPoint,remainingDistanceAll,remainingTime,
                arrivalTime,turnPointType,roundaboutCount,nextRoadMaxSpeed);
        if (!StringUtils.isEmpty(bookRouteInfoCmd)) {
            sendMsgToSifi(c,null, bookRouteInfoCmd,"---发送数据到设备---");
        }
    }

    /**
     * 发送轮径设置数据到设备
     * @param value                轮径的值
     */
    public void sendSetDataCmdToDevice(Context c,int value) {
        // Only the wheel value varies between calls; the first builder argument is fixed at 0, and
        // the cached device is used.
        String setDataCmd = WriteCmdToSifliUtil.buildSetDataCmd(0, value);
        if (!StringUtils.isEmpty(setDataCmd)) {
            sendMsgToSifi(c,null,setDataCmd,"---发送轮径数据到设备---");
        }
    }

    /**
     * 发送经纬度等导航信息到设备
     * @param viewId
     * @param lat
     * @param lng
     * @param angle
     * @param accuracy
     * @param distanceToRoad
     * @param remainingTime
     * @param remainingDistanceAll
     * @param roadTotalDistance
     * @param roadTotalTime
     * @param roadCurrentIndex
     */
    public void sendLatLngToDevice(Context c, int viewId, double lat, double lng, int angle,
                                   float accuracy, int distanceToRoad, int remainingTime,
                                   int remainingDistanceAll, int roadTotalDistance,
                                   int roadTotalTime, int roadCurrentIndex) {
        // The command is logged before the empty check, so a failed build still shows up in the
        // log as null or empty.
        String sendLatLngCmd = WriteCmdToSifliUtil.buildSendLatLngCmd(viewId, lat,lng,angle,accuracy,distanceToRoad,
                 remainingTime,remainingDistanceAll,
                 roadTotalDistance,roadTotalTime,roadCurrentIndex);
        LogUtil.e("--发送经纬度的命令---sendLatLngCmd="+sendLatLngCmd);
        if (!StringUtils.isEmpty(sendLatLngCmd)) {
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),sendLatLngCmd,"---发送经纬度到设备---");
        }
    }

    /**
     * 请求获取运动数据后，app返回给设备的接收状态
     * @param type 接收状态
     */
    public void sendReceiveRecordResult(int type) {
        // The context is null here; the sender only forwards the context to its follow-up frame
        // call, so null is accepted.
        String requestCmd = WriteCmdToSifliUtil.buildSendReceiveReturnResult(type);
        if (!StringUtils.isEmpty(requestCmd)) {
            sendMsgToSifi(null,DemoCache.Companion.getMaBiaoDevice(), requestCmd,"-是否接收运动数据-"+type);
        }
    }

    /**
     * 发送获取传感器列表的请求
     */
    public void requestSensorList() {
        // Takes no parameters and also passes a null context, which the sender accepts for the
        // same reason.
        String requestCmd = WriteCmdToSifliUtil.buildRequestSensorListCmd();
        if (!StringUtils.isEmpty(requestCmd)) {
            sendMsgToSifi(null,DemoCache.Companion.getMaBiaoDevice(),requestCmd,"-请求获取传感器列表-");
        }
    }

    /**
     * 发送回应握手的字段
     * @param c
     */
    public void sendResponseCom(Context c) {
        String requestCmd = WriteCmdToSifliUtil.buildRequestResponeCmd();
        // This tip contains "回应握手", which the sender checks to leave handshake replies out of its
        // per-frame content log.
        if (!StringUtils.isEmpty(requestCmd)) {
                    sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(), requestCmd,"-发送回应握手字段-");
        }
    }

    /**
     * 发送请求获取硬件的命令
     * @param c
     */
    public void sendRequestCodeHardwareData(Context c) {
        String requestCmd = WriteCmdToSifliUtil.buildRequestCodeHardwareData();
        if (!StringUtils.isEmpty(requestCmd)) {
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(), requestCmd,"-发送请求硬件数据-");
        }
    }

    /**
     * 发送获取电量的命令
     * @param c
     */
    public void sendRequestBatteryData(Context c) {
        String requestCmd = WriteCmdToSifliUtil.buildRequestBatteryDataCmd();
        if (!StringUtils.isEmpty(requestCmd)) {
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(), requestCmd,"-发送请求电量-");
        }
    }

    /**
     * 发送升级包的基础信息
     * @param c
     * @param binSize 所有的文件的字节大小，为0时不发送
     * @param type 升级包类型
     * @param versionName 版本名
     */
    public void sendUploadBinInformamtion(Context c,int binSize,int type, String versionName) {
        // A size of 0 returns before any command is built or any file log line is written.
        if (binSize == 0) { return; }
        String requestCmd = WriteCmdToSifliUtil.buildSendUploadBinInformationCmd(binSize,type,versionName);
        if (!StringUtils.isEmpty(requestCmd)) {
            BleDevice maBiaoDevice = DemoCache.Companion.getMaBiaoDevice();
            // The start marker and the exact command go to the file log before the write, so they
            // are recorded even if the write later fails.
            FileLogUtil.saveFile("开始发送请求升级包：");
            FileLogUtil.saveFile("请求发送升级包内容：" + requestCmd);

            sendMsgToSifi(c,maBiaoDevice,requestCmd, "-发送升级包的基础信息-");
        }
    }


    /**
     * 发送升级包的内容
     * @param c
     * @param binByte
     */
    public void sendUploadBin(Context c,byte[] binByte,int orderCount) {

        // A null package is ignored; orderCount goes to the builder unchanged, and a null device
        // makes the cached device receive the chunk.
        if (binByte == null) {
            return;
        }
        String requestCmd = WriteCmdToSifliUtil.buildUploadBinCmd(binByte,orderCount);
        if (!StringUtils.isEmpty(requestCmd)) {
            sendMsgToSifi(c,null, requestCmd,"-发送升级包内容-");
        }
    }

    /**
     * 发送升级包结束
     * @param c
     * @param binSize
     */
    public void sendUploadBinEnd(Context c,int binSize) {
        // The end command is written to the file log first, then sent to the cached device.
        String requestCmd = WriteCmdToSifliUtil.buildUploadBinEnd(binSize);
        if (!StringUtils.isEmpty(requestCmd)) {
            FileLogUtil.saveFile("发送结束指令：" + requestCmd);

            sendMsgToSifi(c,null, requestCmd,"-发送升级包结束符-");
        }
    }

    /**
     * Sends only position, heading and accuracy, without the route fields that sendLatLngToDevice
     * adds; the command is logged before the empty check.
     */
    public void sendGpsInfoToDevice(Context c, double lat, double lng, int angle, float accuracy) {
        String sendLatLngCmd = WriteCmdToSifliUtil.buildSendGpsCmd(lat,lng,angle,accuracy);
        LogUtil.e("--发送Gps数据设备---sendLatLngCmd=" + sendLatLngCmd);
        if (!StringUtils.isEmpty(sendLatLngCmd)) {
           sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),sendLatLngCmd,"---发送Gps数据到设备---");
        }
    }

    public void sendReqStatusCmdToMcu(Context c, int binSize) {
        // binSize is passed unchanged to the builder, and the cached device is the target.
        String sendMcuMsg = WriteCmdToSifliUtil.buildReqStatusCmdToMcu(binSize);
        if (!StringUtils.isEmpty(sendMcuMsg)) {
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),sendMcuMsg,"---发送升级状态到MCU---");
        }
    }

    public void sendUploadDataCmdToMuc(Context c, int binSize) {
        // Like the previous sender: binSize goes unchanged to its own builder and the command is
        // sent to the cached device.
        String sendMcuMsg = WriteCmdToSifliUtil.buildUploadDataCmdToMuc(binSize);
        if (!StringUtils.isEmpty(sendMcuMsg)) {
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),sendMcuMsg,"---发送每个升级的字节数量To MCU---");
        }
    }

    /**
     * 请求获取D322的骑行总数和目录
     * @param c
     * @param type 请求类型
     * @param tag 仅用于日志
     */
    public void sendD322RequestDir(Context c,int type,String tag) {
        String sendMcuMsg = WriteCmdToSifliUtil.buildD322RequestDir(type);
        if (!StringUtils.isEmpty(sendMcuMsg)) {
            // tag only appears in this debug line; the command depends on type alone.
            LogUtil.d(DemoCache.Companion.getTAGD322(),"--请求获取D322的骑行总数和目录---type="+type +"  tag="+tag);
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),sendMcuMsg,"---请求获取D322的骑行总数和目录---");
        }else{
            LogUtil.e("---sendD322RequestDir（）---cmd 为空？------");
        }
    }

    /**
     * 获取每条骑行的具体内容
     * @param c
     * @param count 具体的第几条骑行记录
     */
    public void sendD322RequestDirWidthCount(Context c, int count) {
        // The start index is fixed at 1, so only count changes between requests.
        int startCount = 1;
        String sendMcuMsg = WriteCmdToSifliUtil.buildD322RequestDirWidthCount(count,startCount);
        if (!StringUtils.isEmpty(sendMcuMsg)) {
            sendMsgToSifi(c,DemoCache.Companion.getMaBiaoDevice(),sendMcuMsg,"---获取某一条或多条记录请求,详细记录---");
        }
    }


    /**
     * 通过蓝牙发数据到码表端
     * @param c
     * @param device 如果比较确认是当前连接蓝牙设备的时候，给null
     * @param byte16Str 需要发送的命令字符串
     * @param tip
     */
    private void sendMsgToSifi(Context c,BleDevice device,String byte16Str,String tip){
        // Single-command form: it passes a null queue so that the full sender builds the frame
        // queue from byte16Str.
        LogUtil.d(DemoCache.Companion.getTAGD322(),"--请求获取D322的骑行总数和目录--sendMsgToSifi()-");
        sendMsgToSifi(c,device,byte16Str,null,tip);
    }

    /**
     * byte16Str和queue至少一个不为空，queue不为空时优先使用queue
     * @param c
     * @param device 为空时使用当前码表设备
     * @param byte16Str
     * @param queue
     * @param tip
     */
    private void sendMsgToSifi(Context c,BleDevice device, String byte16Str, Queue<String> queue,String tip) {
        // At least one source is required; when both are given, the queue wins and byte16Str is
        // ignored.
        if(byte16Str == null && queue == null){
            LogUtil.e("--(byte16Str == null && queue == null)------");
            return;
        }

        BleDevice sendDevice = device;
        //为空直接返回
        if (sendDevice == null) {
            // A null device means the currently cached device; if none is cached, the method
            // returns without writing anything or calling the listener.
            sendDevice = DemoCache.Companion.getMaBiaoDevice();
            if(sendDevice == null){
                LogUtil.e("--写入"+tip+"----码表BleDevice为空---");
                return;
            }
        }

        //为空直接返回
        BluetoothGattService mBluetoothGattService = BleSocketUtil.Companion.getCycleService(sendDevice);
        // A missing service or characteristic also returns without calling the listener, so
        // callers learn of these cases only from the log.
        if(mBluetoothGattService == null){
            LogUtil.e("--写入"+tip+"----BluetoothGattService为空---");
            return;
        }

        //获取特征值 参数 service,属性
        BluetoothGattCharacteristic writeCharacteristic = BleSocketUtil.Companion.getCharateristicFromService(mBluetoothGattService,true);
        //为空直接返回
        if(writeCharacteristic == null){
            LogUtil.e("--写入"+tip+"----characteristic为空---");
            return;
        }

        Queue<String> sendQueue = queue;
        if(sendQueue == null){
            // Only the first call wraps byte16Str into frames; follow-up calls pass the same queue
            // back in, so this step runs once per command; "0500" is passed to the wrapper as is.
            sendQueue = BleWriteProtocolUtil.rebuildWriteComToSifit("0500",byte16Str);
        }

        // Each queued string is a separate hex frame. Only one frame is written here; the next one
        // is sent from the success callback of the previous frame, so writes never overlap. The
        // number of success or failure callbacks therefore equals the number of frames, not the
        // number of calls.
        final BleDevice nextDevice = sendDevice;
        // These final copies are needed because the anonymous callback can only capture
        // effectively final locals, and sendDevice may be reassigned above; they carry the
        // resolved device and the shared queue into the next call.
        final Queue<String> pendingQueue = sendQueue;
        // An empty queue yields null here, so the method ends without writing and no callback
        // fires.
        String host = sendQueue.poll();
        //发送主要内容
        if (host != null) {
            // A null tip also skips this log line, as does any tip containing "回应握手", such as the
            // "-发送回应握手字段-" tip from sendResponseCom.
            if(tip !=null && !tip.contains("回应握手")){
                LogUtil.e("--写入"+tip+"----要发送的内容为："+host+ "  发送的字节长度为："+HexUtil.hexStringToBytes(host).length);
            }
            LogUtil.d(DemoCache.Companion.getTAGD322(),"发送内容："+HexUtil.hexStringToBytes(host));
            // With the first true, FastBle may cut a long frame into packets; with the second, it
            // sends each packet only after the previous one succeeded, and 0L means no delay
            // between packets.
            BleManager.getInstance().write(
                    sendDevice,
                    String.valueOf(mBluetoothGattService.getUuid()),
                    writeCharacteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(host),
                    true,
                    true,
                    0L,
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            LogUtil.e(DemoCache.Companion.getTAGD322(),"--写入"+tip+"内容--write success, current: "
                                    + current
                                    + " total: "
                                    + total
                                    + " justWrite: "
                                    + HexUtil.formatHexString(justWrite, true));
                            // The listener is notified on every success callback, before the next
                            // frame is started.
                            if(mSendCallMSgToSifiImpl != null){
                                mSendCallMSgToSifiImpl.onWriteSuccess();
                            }
                            // current and total count the packets of the frame just written, so
                            // the next frame starts only after the last packet and only while
                            // frames remain; for a three-packet frame this happens when current is
                            // 3.
                            if (current == total && !pendingQueue.isEmpty()) {
                                sendMsgToSifi(c, nextDevice, null, pendingQueue, tip);
                            }
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            // A failure ends the chain: the remaining frames stay in pendingQueue
                            // and are neither retried nor removed.
                            LogUtil.e(DemoCache.Companion.getTAGD322(), "---------写入来" +  tip + "ERROR-----" + exception.toString());
                            if(mSendCallMSgToSifiImpl != null){
                                mSendCallMSgToSifiImpl.onWriteFailure(exception);
                            }
                        }
                    });
            // Frames are polled one at a time, so a caller-supplied queue is drained and is empty
            // once all frames have been sent.
        }

    }

}
