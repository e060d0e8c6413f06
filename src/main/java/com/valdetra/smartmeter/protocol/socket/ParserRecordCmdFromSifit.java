/*
 * Frames a stream of hex text received from the meter and turns each complete command into parsed
 * values, stored records or callbacks. parserComd appends each incoming chunk to a static buffer.
 * getTopDataInfo then cuts one command at a time from an outer 0500/0600 frame. Commands from 0600
 * frames go to ParserCmdFromSifit. All others go to startParserComd, which chooses a branch from
 * the two-char type after parsetSocketHeadType has checked the inner length byte. Record sync is
 * stateful: 0x42 stores the summary in listBean and starts a watchdog Handler. 0x43 and 0x72
 * packets fill mAllRecords and mRecordCircles. 0x51 or 0x73 then hands snapshots of both lists to
 * a pool thread, which sorts and saves them.
 */
package com.valdetra.smartmeter.protocol.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.data.impl.OnReceiverBleDataImpl;
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean;
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;
import com.valdetra.smartmeter.protocol.socket2.ParserCmdFromSifit;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.FileLogUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;
import com.valdetra.smartmeter.utils.ThreadManager;
import com.valdetra.smartmeter.utils.Utf8UnicodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 解析码表发来的记录相关指令
 */
public class ParserRecordCmdFromSifit {

    private final static String TAG = "parser";
    /**
     * Context kept from the first getInstance call; it is used for the handshake reply, the status
     * request sent by the watchdog and saving records.
     */
    Context mContext;
    /**
     * Receiver of every parsed result; it may be null, so each branch checks it before calling and
     * silently skips delivery when it is unset.
     */
    OnReceiverBleDataImpl mOnReceiverBleDataImpl;
    static ParserRecordCmdFromSifit mParserRecordCmdFromSifit;
    /**
     * Lazily creates the shared parser on the first call and keeps that call's context; later
     * calls return the same instance and ignore their argument. The null check is not
     * synchronized.
     */
    public static ParserRecordCmdFromSifit getInstance(Context context){
        if( mParserRecordCmdFromSifit == null ){
            mParserRecordCmdFromSifit = new ParserRecordCmdFromSifit(context);
        }
        return mParserRecordCmdFromSifit;
    }
    public ParserRecordCmdFromSifit(Context context) {
        this.mContext = context;
        // The D322 flag is read once here, so later changes to the cached device do not reach an
        // existing instance; it decides whether zero-time 0x43 records are still stored.
        mIsD322_Device = DemoCache.Companion.isDevice322(DemoCache.Companion.getMaBiaoDevice());
    }

    /**
     * 设置数据回调
     * @param handler
     */
    public void setOnReceiverBleDataHandler(OnReceiverBleDataImpl handler){
        // Replaces any previous receiver; passing null silences all callbacks, including the
        // save-finished callback run later on the pool thread.
        this.mOnReceiverBleDataImpl = handler;
    }

    /**
     * Static, so unparsed hex text survives between calls and is shared by every instance; only
     * getTopDataInfo, and the full clear in receiverRecordEndAndSaveRecord, remove text from it.
     */
    static StringBuffer mStringBuffer = new StringBuffer();
    /**
     * Synchronized, so chunks from concurrent callers are appended and framed one at a time per
     * instance; the loop drains as many complete commands as the buffer holds.
     */
    public synchronized void parserComd(String cmd) {
        if( cmd == null){
            return;
        }
        LogUtil.d("YanCircle","cmd="+cmd);

        LogUtil.e("---从码表中接受到的数据------"+cmd);
        // Chunks may split a command or hold several, so text is appended first and framing works
        // only on the accumulated buffer.
        mStringBuffer.append(cmd);
        // More than 4 chars are needed because getTopDataInfo reads a 4-char header first; the
        // loop also ends when a save clears the buffer.
        while ( mStringBuffer != null && mStringBuffer.length() > 4 ){
            String[] dataInfos = getTopDataInfo();
            // A null result means the frame is still incomplete; the partial text stays buffered
            // and the next chunk resumes framing.
            if( dataInfos== null || dataInfos.length != 2){
                return;
            }
            String headType = dataInfos[0];
            String cmdStr = dataInfos[1];
            LogUtil.e(TAG,"--符合条件的数据条："+cmdStr+"  headType="+headType);
            LogUtil.e("upgrade","--符合条件的数据条："+cmdStr+"  headType="+headType);
            // An empty command comes back when no header could be found or the inner frame was bad
            // and the buffer was wiped, so parsing stops until more data arrives.
            if( StringUtils.isEmpty(cmdStr)){
                return;
            }
            // Commands from 0600 frames are parsed by the other parser with the same receiver;
            // continue goes on draining the buffer.
            if( "0600".equals(headType)){
                ParserCmdFromSifit.getInstance().startParserComd(cmdStr,mOnReceiverBleDataImpl);
                continue;
            }
            //启动解析指令
            startParserComd(cmdStr);
        }
    }
    /**
     * Outer list of record batches; addRecordBean only ever creates and fills index 0, so every
     * 0x43 record of one sync lands in the same inner list.
     */
    ArrayList<ArrayList<CycleRecordBean>> mAllRecords = new ArrayList<>();

    /**
     * Summary of the sync in progress, set by 0x42, checked by 0x73 and captured for saving; null
     * means no summary has been received since the last save.
     */
    CycleRecordListBean listBean  = null;
    /**
     * Lap beans from 0x72 packets, kept unique by timestamp until the next save.
     */
    ArrayList<CycleRecordCircleBean> mRecordCircles = new ArrayList<>();

    /**
     * 解析设备发送的命令
     */
    private synchronized void startParserComd(String cmdStr) {

        LogUtil.d("YanCircle","cmdStr="+cmdStr);
        if( StringUtils.isEmpty(cmdStr)){
            return;
        }

        // Any parsed command counts as traffic after an automatic reconnect, so the cached
        // just-connected flag is cleared here.
        if( DemoCache.Companion.getMJustAutoConnected()){
            DemoCache.Companion.setMJustAutoConnected(false);
        }
        // The type is the first two hex chars, returned only when the inner length byte matches
        // the content that follows it.
        String cmdHeadType = parsetSocketHeadType(cmdStr);
        switch (cmdHeadType) {

            // Sync start: the summary fields sit at fixed hex offsets from 4 upward, and the
            // offsets of consecutive fields differ by each field's width.
            case "42": {
                //开始所有同步
                String dateTime = ParserValueUtil.parserDateTime(cmdStr, 4);
                float mileageValue = ParserValueUtil.parserMileageValue(cmdStr, 16);
                int timeValue = ParserValueUtil.parserDrivingTimeValue(cmdStr, 20);
                int caloriValue = ParserValueUtil.parserCalorieValue(cmdStr, 24);
                float speedValue = ParserValueUtil.parserSpeedValue(cmdStr, 28);
                float fastSpeedValue = ParserValueUtil.parserSpeedValue(cmdStr, 32);
                int climbValue = ParserValueUtil.parserCumulativeClimbValue(cmdStr, 36);
                int declineValue = ParserValueUtil.parserCumulativeDeclineValue(cmdStr, 40);
                int temperatureValue = ParserValueUtil.parserTemperatureValue(cmdStr, 44);
                int totalProgressValue = ParserValueUtil.parserTotalProgressValue(cmdStr, 46);
                int loadTypeValue = ParserValueUtil.parserLoadType(cmdStr, 50);
                int curProgressValue = ParserValueUtil.parserCurProgressValue(cmdStr, 52);
                int cyclingTypeValue = ParserValueUtil.parserCyclingTypeValue(cmdStr, 54);
                int newTimeValue = timeValue;
                // When the inner length byte reads 28, the driving time is rebuilt from the field
                // at 20 together with a second part at 56; shorter commands keep the time read at
                // 20.
                int length = ParserValueUtil.parserLength(cmdStr, 2);
                if (length == 28) {
                    newTimeValue = ParserValueUtil.parserNewCyclyingTimeValue(cmdStr, 20, 56);
                }
                listBean = new CycleRecordListBean();
                listBean.setDateTime(dateTime);
                listBean.setTotalDrivingMileage(mileageValue);
                listBean.setTotalDrivingTime(newTimeValue);
                listBean.setTotalCalorie(caloriValue);
                listBean.setAverageSpeed(speedValue);
                listBean.setFastestSpeed(fastSpeedValue);
                listBean.setTotalClimb(climbValue);
                listBean.setTotalDecline(declineValue);
                listBean.setTemperature(temperatureValue);
                listBean.setTotalProgress(totalProgressValue);
                listBean.setLoadType(loadTypeValue);
                listBean.setCyclingType(cyclingTypeValue);
                // Current progress is only copied for load type 1; for other types the bean keeps
                // its default.
                if (loadTypeValue == 1) {
                    listBean.setCurProgress(curProgressValue);
                }
                // Whether to receive this record is decided from its load type and date; the
                // result is passed on with the summary so the receiver can act on it.
                int requestType = ParserCmdExcueUtil.receiveRecordOrNo(loadTypeValue, dateTime);
                if (mOnReceiverBleDataImpl != null) {
                    Log.d("YanSyncData", "----0x42-获取时间的方法-----");
                    mOnReceiverBleDataImpl.onLoadDataStartInfo(listBean, requestType);
                }
                // Starts the watchdog: after 3 s the Handler checks how long ago the last 0x43
                // packet arrived.
                parserHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            }
            // Record data packet: a 2-byte serial at hex offset 4, then fixed-width records whose
            // size is given by the inner length byte.
            case "43": {
                LogUtil.d("YanCircle", "历史记录：cmdStr=" + cmdStr);
                // Counts 0x43 packets; checkLossData reports and resets this counter.
                receiverRecordCn++;

                // 0x66 = 102 bytes = 2 serial bytes + 4 records of 25 bytes (50 hex chars); 0x6E =
                // 110 = 2 + 4×27 (54 chars); 0x76 = 118 = 2 + 4×29 (58 chars).
                int length1 = ByteHexUtil.covert16to10(cmdStr.substring(2, 4));
                boolean record = length1 == 0x66;
                boolean mRecordUpdate = length1 == 0x6E;
                boolean mRecordCyclingUpdate = length1 == 0x76;
                boolean recordD322 = length1 == 0x1F;
                // Any other length except 0x1F also keeps 4 records, and the else branch below
                // then uses the 50-char stride.
                int totalRecordCn = 4;//默认接收4条记录
                // The serial is read as the first record's number; getSerialNo returns -1 when the
                // command is too short to hold it.
                int mSerialNo = getSerialNo(cmdStr, 4);
                if (record || mRecordUpdate || mRecordCyclingUpdate) {
                    totalRecordCn = 4;
                } else if (recordD322) {
                    totalRecordCn = 1;
                }
                LogUtil.e(DemoCache.Companion.getTAGD322(), "--------length=" + length1 + "   record=" + record + " recordUpdate=" + mRecordUpdate + " recordCyclingUpdate=" + mRecordCyclingUpdate + "  recordD322=" + recordD322 + "  count=" + totalRecordCn);

                for (int i = 0; i < totalRecordCn; i++) {

                    CycleRecordBean recordBean = new CycleRecordBean();
                    int speedStart = 8;//速度开启坐标
                    // Records are numbered consecutively from the packet serial, so serial 20
                    // gives records 20, 21, 22 and 23.
                    int serialNo = mSerialNo + i;

                    // Per-record offset into the hex string; for example, the third record (i=2)
                    // of a 0x6E packet starts at 108, so its speed is read at 116.
                    int start = -1;
                    if (record || mRecordUpdate) {
                        start = i * 50;
                        if (!record && mRecordUpdate) {
                            start = i * 54;
                        }
                    } else if (mRecordCyclingUpdate) {
                        start = i * 58;
                    } else {//D322

                        start = i * 50;
                    }

                    // Field offsets are relative to the record start plus the 8-char prefix (type,
                    // length, serial): speed 8, cadence 12, heart rate 14, altitude 16, climb 20,
                    // decline 24, calorie 28, slope 32, mileage 34, time 38.
                    float speedValue1 = ParserValueUtil.parserSpeedValue(cmdStr, speedStart + start);
                    int cadenceValue = ParserValueUtil.parserCadenceValue(cmdStr, 12 + start);
                    int hrmValue = ParserValueUtil.parserHeartValue(cmdStr, 14 + start);
                    int altitudeValue = ParserValueUtil.parserAltitudeValue(cmdStr, 16 + start);
                    int climbValue1 = ParserValueUtil.parserCumulativeClimbValue(cmdStr, 20 + start);
                    int declineValue1 = ParserValueUtil.parserCumulativeDeclineValue(cmdStr, 24 + start);
                    int caloriValue1 = ParserValueUtil.parserCalorieValue(cmdStr, 28 + start);
                    int slopeValue = ParserValueUtil.parserSlopeValue(cmdStr, 32 + start);

                    float mileageValue1 = ParserValueUtil.parserMileageValue(cmdStr, 34 + start);//单位0.1km
                    int timeValue1 = ParserValueUtil.parserDrivingTimeValue(cmdStr, 38 + start);//单位s
                    // Latitude then longitude, 8 hex chars each, occupy offsets 42–57; when the
                    // string is too short the bean keeps its default coordinates.
                    parserLongitudeAndLatitudeValue(recordBean, cmdStr, 42 + start);//8位经纬度
                    int power = 0;
                    // Power is read only from 27-byte records, where the 4 chars at 58 follow the
                    // coordinates.
                    if (mRecordUpdate) {
                        power = ParserValueUtil.parserPowerValue(cmdStr, 58 + start);//功率
                    }
                    // Slopes beyond ±180 are reset to 0 before storing.
                    if (Math.abs(slopeValue) > 180) {
                        slopeValue = 0;
                    }
                    // In 29-byte records the time is rebuilt from the field at 38 plus the extra
                    // part at 62.
                    if (mRecordCyclingUpdate) {
                        int newDriverTimeValue = ParserValueUtil.parserNewCyclyingTimeValue(cmdStr, 38 + start, 62 + start);
                        timeValue1 = newDriverTimeValue;
                    }
                    LogUtil.d("parser", "-------mileageValue=" + mileageValue1 / 10f + "km" + "  timeValue=" + timeValue1 + "   序号：" + serialNo + "   serialNo=" + mSerialNo);

                    recordBean.setSerialNo(serialNo);
                    recordBean.setSpeed(speedValue1);
                    recordBean.setCadence(cadenceValue);
                    recordBean.setHrmValue(hrmValue);
                    recordBean.setAltitude(altitudeValue);
                    recordBean.setCumulativeClimb(climbValue1);
                    recordBean.setCumulativeDecline(declineValue1);
                    recordBean.setCalorie(caloriValue1);
                    recordBean.setSlope(slopeValue);
                    recordBean.setDrivingMileage(mileageValue1);
                    recordBean.setDrivingTime(timeValue1);

                    if(mRecordUpdate){
                        recordBean.setPower(power);
                    }
                    // Records with zero or negative time are dropped except on D322 devices, where
                    // every record is kept.
                    if (timeValue1 > 0 || mIsD322_Device) {
                            LogUtil.d("YanDetect", "---添加一个数据Bean集合----------timeValue=" + timeValue1 + "  mIsD322_Device=" + mIsD322_Device
                                + "  Longitude=" + recordBean.getLongitude() + "  Latitude=" + recordBean.getLatitude());
                        addRecordBean(recordBean);
                    }
                }
                // Progress reports the packet's first serial, not the number of records stored.
                if (mOnReceiverBleDataImpl != null) {
                    mOnReceiverBleDataImpl.onLoadDataProgress(mSerialNo);
                }
                // Marks the arrival time of the last record packet; the watchdog measures its
                // silence window from here.
                parD322RecordTime = System.currentTimeMillis();
                break;
            }
            // The sensor list is parsed only when the inner length byte is exactly 8.
            case "45":
                //在线传感器
                if (checkComdLength(cmdStr, 8)) {
                    ParserValueUtil.parserSensorList(cmdStr);
                }
                break;
            case "51":
                LogUtil.e(DemoCache.Companion.getTAGD322(), "------------收到传输结束的指令----------------" + cmdStr);
                // Only this exact command ends the transfer; other 0x51 commands are just logged.
                if ("510200B0".equalsIgnoreCase(cmdStr)) {
                    Log.d("YanSyncData", "----0x51处打印------510200B0是接收详情数据介绍标志----");
                    receiverRecordEndAndSaveRecord();
                }
                break;
            case "52":
                LogUtil.e("---收到握手的请求-----cmdStr=" + cmdStr);
                // Only this exact handshake request is answered.
                if ("5202000F".equalsIgnoreCase(cmdStr)) {
                    SendCallMsgToSifi.getInstance().sendResponseCom(mContext);
                }
                break;
            case "50":
                LogUtil.e(DemoCache.Companion.getTAG(), "-------上传接收数据包的回应-----------cmdStr=" + cmdStr);
                FileLogUtil.saveFile("接收数据包的回应：" + cmdStr);
                // Upload acknowledgement: the 4 content bytes after the header are reordered by
                // change16LsbToMsb before conversion to the packet index.
                if (checkComdLength(cmdStr, 4)) {
                    String sibiSerialNoStr = ByteHexUtil.change16LsbToMsb(cmdStr.substring(4));
                    int sibiSerialNo = ByteHexUtil.covert16to10(sibiSerialNoStr);
                    LogUtil.e(DemoCache.Companion.getTAG(), "-------上传接收数据包的回应-----------indexCmd=" + sibiSerialNoStr + "  index=" + sibiSerialNo);
                    LogUtil.e("-------上传接收数据包的回应-----------indexCmd=" + sibiSerialNoStr + "  index=" + sibiSerialNo);
                    if (mOnReceiverBleDataImpl != null) {
                        mOnReceiverBleDataImpl.onUploadBinResponse(sibiSerialNo);
                    }
                }
                break;
            case "53":
                // Hardware info: 130 content bytes, made of a type byte at 4–6, 128 bytes of text
                // at 6–262 and a trailing byte read into crcStr.
                if (checkComdLength(cmdStr, 130)) {
                    String typeCmd = cmdStr.substring(4, 6);
                    String contentCmd = cmdStr.substring(6, 262);
                    String crcStr = cmdStr.substring(cmdStr.length() - 2);
                    // Text ends at the first run of ten zero chars; a match at index 0 leaves the
                    // whole 256-char field untrimmed.
                    int endIndex = contentCmd.indexOf("0000000000");
                    if (endIndex > 0) {
                        // An odd index means the run began in the low digit of a byte, e.g.
                        // "4130000000000…" matches at 3; it is rounded up to 4 to keep "4130" and
                        // stay on a byte boundary.
                        if (endIndex % 2 > 0) {
                            endIndex += 1;
                        }
                        contentCmd = contentCmd.substring(0, endIndex);
                    }
                    int type = ByteHexUtil.covert16to10(typeCmd);
                    // The hex text is decoded as UTF-8; empty results are not delivered.
                    String content = Utf8UnicodeUtil.toUtf8Str(contentCmd);
                    if (!StringUtils.isEmpty(content)) {
                        if (mOnReceiverBleDataImpl != null) {
                            mOnReceiverBleDataImpl.onReadHardwaveData(type, content);
                        }
                    }
                    LogUtil.e("------获取到码表的硬件数据----typeCmd=" + typeCmd + "  type=" + type + "   content=" + content);
                }

                break;
            case "54":
                LogUtil.e("-------收到码表的回应-----------cmdStr=" + cmdStr);
                // Meter response: content must be 5 bytes, a type byte then a 4-byte index read
                // without reordering.
                if (checkComdLength(cmdStr, 5)) {
                    int packageHeadLength = 4;
                    String typeStr = cmdStr.substring(packageHeadLength, packageHeadLength + 2);
                    String indexStr = cmdStr.substring(packageHeadLength + typeStr.length());
                    int type = ByteHexUtil.covert16to10(typeStr);
                    int index = ByteHexUtil.covert16to10(indexStr);

                    LogUtil.e(DemoCache.Companion.getTAG(), "-------收到码表的回应-----------type=" + type + "  index=" + index);
                    LogUtil.e("-------收到码表的回应-----------type=" + type + "  index=" + index);
                    OnReceiverBleDataImpl mOnReceiverBleDataImpl1 = mOnReceiverBleDataImpl;
                    if (mOnReceiverBleDataImpl1 != null) {
                        mOnReceiverBleDataImpl1.onResponseFromCode(type, index);
                    }
                }
                break;
            case "55":
                // Notice: a type byte at 4–6 and the rest passed on as raw hex text for the
                // receiver to interpret.
                if( checkComdLength(cmdStr,2)) {


                    String typeCmd = cmdStr.substring(4, 6);
                    String infoCmd = cmdStr.substring(4 + typeCmd.length());
                    int type = ByteHexUtil.covert16to10(typeCmd);
                    OnReceiverBleDataImpl mOnReceiverBleDataImpl1 = mOnReceiverBleDataImpl;
                    if (mOnReceiverBleDataImpl1 != null) {
                        mOnReceiverBleDataImpl1.onNotice(type, infoCmd);
                    }
                }
                break;
            case "56":
                //收到码表的电量
                LogUtil.e("-------收到码表的电量-----------cmdStr=" + cmdStr);
                // Content must be 2 bytes; only type 1 is handled, and its second byte is
                // delivered as the battery value.
                if (checkComdLength(cmdStr, 2)) {
                    int packageHeadLength = 4;
                    String typeStr = cmdStr.substring(packageHeadLength, packageHeadLength + 2);
                    String valueStr = cmdStr.substring(packageHeadLength + typeStr.length());
                    int type = ByteHexUtil.covert16to10(typeStr);
                    if (type == 1) {
                        int value = ByteHexUtil.covert16to10(valueStr);
                        LogUtil.d("--收到码表的电量----type=" + type + "----------battery=" + value);
                        OnReceiverBleDataImpl mOnReceiverBleDataImpl1 = mOnReceiverBleDataImpl;
                        if (mOnReceiverBleDataImpl1 != null) {
                            mOnReceiverBleDataImpl1.onRequestData(type, value);
                        }
                    }
                }
                break;

            case "57":
                // Setting data needs at least 3 content bytes: a type byte and a 2-byte value at
                // 6–10; any extra bytes are ignored.
                if( checkCmdLengthMaxthan(cmdStr,3)) {
                    LogUtil.d("------------获取到的轮径总指令：" + cmdStr);
                    int packageHeadLength = 4;
                    String settingTypeStr = cmdStr.substring(packageHeadLength, packageHeadLength + 2);
                    String settingValueStr = cmdStr.substring(packageHeadLength + settingTypeStr.length(), packageHeadLength + settingTypeStr.length() + 4);
                    int type = ByteHexUtil.covert16to10(settingTypeStr);
                    int value = ByteHexUtil.covert16to10(settingValueStr);

                    OnReceiverBleDataImpl mOnReceiverBleDataImpl1 = mOnReceiverBleDataImpl;
                    if (mOnReceiverBleDataImpl1 != null) {
                        mOnReceiverBleDataImpl1.onMaBiaoSettingData(type, value);
                    }
                }
                break;
            case "10":
                // Upgrade status: exactly one content byte, read at 4–6.
                if( checkComdLength(cmdStr,1)) {
                    int status = ByteHexUtil.covert16to10(cmdStr.substring(4, 6));
                    LogUtil.d("YanUpload","---获取到的升级状态："+status);
                    if (mOnReceiverBleDataImpl != null) {
                        mOnReceiverBleDataImpl.onUploadMCUStatus(status);
                    }
                }
                break;
            // MCU upgrade info, with no length check: type at 4–6, package number at 6–8, a 4-byte
            // start address at 8–16 and a 4-byte total at 16–24; a short command throws from
            // substring.
            case "11": {
                String typeStr = cmdStr.substring(4, 6);
                String packageNo = cmdStr.substring(4 + typeStr.length(), 6 + typeStr.length());
                String startIndex = cmdStr.substring(4 + typeStr.length() + packageNo.length(), 4 + typeStr.length() + packageNo.length() + 8);
                String totalPackage = cmdStr.substring(4 + typeStr.length() + packageNo.length() + startIndex.length(), 4 + typeStr.length() + packageNo.length() + startIndex.length() + 8);

                int type = HexUtil.covert16to10(typeStr);
                int packageNo1 = HexUtil.covert16to10(packageNo);
                int startIndex1 = HexUtil.covert16to10(startIndex);
                int totalPackage1 = HexUtil.covert16to10(totalPackage);


                LogUtil.d("YanMCU", "----升级MCU--进度------startAddr=" + startIndex1 + "  packageTotal=" + totalPackage1);
                if (mOnReceiverBleDataImpl != null) {
                    mOnReceiverBleDataImpl.onUploadMcuInfo(type, packageNo1, startIndex1, totalPackage1);
                }
                break;
            }
            // Package request: the current index at 4–12 and the requested index at 12–20, both 4
            // bytes and unchecked for length.
            case "13": {
                int packageCurTypeStr =  4 ;
                String curPackageIndexStr = cmdStr.substring(packageCurTypeStr, packageCurTypeStr + 8);
                String requestPackageIndexStr = cmdStr.substring(packageCurTypeStr + curPackageIndexStr.length(), packageCurTypeStr + curPackageIndexStr.length() + 8);
                int curPackageIndex = HexUtil.covert16to10(curPackageIndexStr);
                int requestPackageIndex = HexUtil.covert16to10(requestPackageIndexStr);
                if( mOnReceiverBleDataImpl != null ){
                    mOnReceiverBleDataImpl.onUploadMCUPackageRequest(curPackageIndex,requestPackageIndex);
                }
                break;
            }
            // Record totals are only logged.
            case "70":
                LogUtil.d(DemoCache.Companion.getTAGD322(),"获取到的总数：CmdStr="+cmdStr);
                break;
            case "71": {
                int recordTypeStr2 =  4 ;
                int recordTypeStr3 =  4 ;
                // Both substrings read hex chars 4–8, so offset is 8 and each summary field lies 8
                // chars later than in 0x42; the 4 chars at 4 also become the list entry's serial.
                String indexStr3 = cmdStr.substring(recordTypeStr2, recordTypeStr2 +recordTypeStr3);
                String indexTotalStr1 = cmdStr.substring(recordTypeStr2, recordTypeStr2 +recordTypeStr3);
                int offset = indexStr3.length() + indexTotalStr1.length();
                int index3 = HexUtil.covert16to10(indexStr3);
                String dateTime3 = ParserValueUtil.parserDateTime( cmdStr, offset + 4 );
                float mileageValue3 = ParserValueUtil.parserMileageValue( cmdStr, offset + 16 );
                int timeValue3 = ParserValueUtil.parserDrivingTimeValue( cmdStr, offset + 20 );
                int caloriValue3 = ParserValueUtil.parserCalorieValue( cmdStr, offset + 24 );
                float speedValue3 = ParserValueUtil.parserSpeedValue( cmdStr, offset + 28 );
                float fastSpeedValue3 = ParserValueUtil.parserSpeedValue( cmdStr, offset + 32 );
                int climbValue3 = ParserValueUtil.parserCumulativeClimbValue( cmdStr, offset + 36 );
                int declineValue3 = ParserValueUtil.parserCumulativeDeclineValue( cmdStr, offset + 40 );
                int temperatureValue3 = ParserValueUtil.parserTemperatureValue( cmdStr, offset + 44 );
                int totalProgressValue3 = ParserValueUtil.parserTotalProgressValue( cmdStr, offset + 46 );
                int loadTypeValue3 = ParserValueUtil.parserLoadType( cmdStr, offset + 50 );
                int curProgressValue3 = ParserValueUtil.parserCurProgressValue( cmdStr, offset + 52 );
                int cyclingTypeValue3 = ParserValueUtil.parserCyclingTypeValue( cmdStr, offset + 54 );

                CycleRecordListBean itemBean3 = new CycleRecordListBean();
                itemBean3.setDateTime(dateTime3);
                itemBean3.setTotalDrivingMileage(mileageValue3);
                itemBean3.setTotalDrivingTime(timeValue3);
                itemBean3.setTotalCalorie(caloriValue3);
                itemBean3.setAverageSpeed(speedValue3);
                itemBean3.setFastestSpeed(fastSpeedValue3);
                itemBean3.setTotalClimb(climbValue3);
                itemBean3.setTotalDecline(declineValue3);
                itemBean3.setTemperature(temperatureValue3);
                itemBean3.setTotalProgress(totalProgressValue3);
                itemBean3.setLoadType(loadTypeValue3);
                itemBean3.setCyclingType(cyclingTypeValue3);
                if (loadTypeValue3 == 1) {
                    itemBean3.setCurProgress(curProgressValue3);
                }
                // Marks whether a record with this date was already saved, so the receiver can
                // tell new list entries from stored ones.
                itemBean3.setSavedFile(ParserCmdExcueUtil.hadSavedRecordOrNo(dateTime3));
                itemBean3.setSerialNo(index3);
                // Counts list entries, for logging only.
                count_0X71++;
                LogUtil.d(DemoCache.Companion.getTAGD322(),"0x71的列表的序号：serialNo="+index3+"   count_0X71="+count_0X71);
                if (mOnReceiverBleDataImpl != null) {
                    mOnReceiverBleDataImpl.onD322LoadDataStartInfo(itemBean3, 1);
                }
                break;
            }
            // Lap data: serial 4 chars, year 4, month, day, hour, minute and second 2 each, then
            // distance, time, average speed, maximum speed and calorie 4 each, ending at hex
            // offset 42.
            case "72": {
                // Counts 0x72 packets; checkLossData reports and resets it.
                receiverCircleCn++;
                LogUtil.d("YanCircle","收到计圈的数据指令：cmdStr="+cmdStr);
                int yearStr1 =  4 ;
                String serialNoStr = cmdStr.substring(yearStr1, yearStr1 +4);
                String yearStr = cmdStr.substring(yearStr1 + serialNoStr.length(), yearStr1 +4+4);
                String monthStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() +2);
                String dayStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() +2);
                String hourStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() + dayStr.length() + 2);
                String minuteStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + 2);
                String secondStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + 2);
                String tripDistStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + 4);
                String tripTimeStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length() + 4);
                String avgSpeedStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length() + tripTimeStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length() + tripTimeStr.length() + 4);
                String maxSpeedStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length() + tripTimeStr.length() + avgSpeedStr.length(), yearStr1 + serialNoStr.length()+ yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length() + tripTimeStr.length() + avgSpeedStr.length() + 4);
                String caloriStr = cmdStr.substring(yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length() + tripTimeStr.length() + avgSpeedStr.length() + maxSpeedStr.length(), yearStr1 + serialNoStr.length() + yearStr.length() + monthStr.length() + dayStr.length() + hourStr.length() + minuteStr.length() + secondStr.length() + tripDistStr.length() + tripTimeStr.length() + avgSpeedStr.length() + maxSpeedStr.length() + 4);

                LogUtil.d(DemoCache.Companion.getTAGD322(),"收到计圈的数据指令：cmdStr="+cmdStr);

                int serialNo4 = HexUtil.covert16to10(serialNoStr);
                int serialNo3 = HexUtil.covert16to10(yearStr);
                LogUtil.d(DemoCache.Companion.getTAGD322(),"计圈数据解析：yearCmd="+yearStr+"  year="+serialNo3);

                int serialNo2 = HexUtil.covert16to10(monthStr);
                int serialNo1 = HexUtil.covert16to10(dayStr);
                int serialNo0 = HexUtil.covert16to10(hourStr);
                int serialNo_1 = HexUtil.covert16to10(minuteStr);
                int serialNo_2 = HexUtil.covert16to10(secondStr);
                // Distance and both speeds are sent in tenths, so a raw 0x0159 (345) becomes 34.5.
                float serialNo_3 = HexUtil.covert16to10(tripDistStr) * 1.0f / 10;
                int serialNo_4 = HexUtil.covert16to10(tripTimeStr);
                float serialNo_5 = HexUtil.covert16to10(avgSpeedStr) / 10.0f;
                float serialNo_6 = HexUtil.covert16to10(maxSpeedStr) / 10.0f;
                int serialNo_7 = HexUtil.covert16to10(caloriStr);

                CycleRecordCircleBean bean = new CycleRecordCircleBean();
                bean.setSerialNo(serialNo4);
                bean.setYear(serialNo3);
                bean.setMonth(serialNo2);
                bean.setDay(serialNo1);
                bean.setHour(serialNo0);
                bean.setMinute(serialNo_1);
                bean.setSecond(serialNo_2);
                bean.setTripDist(serialNo_3);
                bean.setTripTime(serialNo_4);
                bean.setAvgSpeed(serialNo_5);
                bean.setMaxSpeed(serialNo_6);
                bean.setCalorie(serialNo_7);

                // Added to the lap list unless another lap has the same timestamp.
                addRecordCircleData(bean);
                break;
            }
            case "73": {
                //获取到当前的队列状态
                String statueStr = cmdStr.substring(4, 6);
                int statue = HexUtil.covert16to10(statueStr);
                LogUtil.d(DemoCache.Companion.getTAGD322(),"-----x073---busyStatus="+statue);
                //状态为3时保存已接收的记录
                if( statue == 3 && listBean != null && !mAllRecords.isEmpty() &&mAllRecords.get(0) != null&& !mAllRecords.get(0).isEmpty() ){
                    Log.d("YanSyncData","----0x73处打印----------");
                    receiverRecordEndAndSaveRecord();
                }
                // The status is forwarded in every case, after any save has been started.
                if( mOnReceiverBleDataImpl != null ){
                    mOnReceiverBleDataImpl.onD322ReceiveStatus(1,statue);
                }
                break;
            }
        }
    }

    /**
     * Appends to the single batch at index 0 and creates that batch on the first record after a
     * clear.
     */
    private void addRecordBean(CycleRecordBean recordBean) {
        if (recordBean == null) {
            return;
        }
        ArrayList<CycleRecordBean> beans = null;
        if (mAllRecords.size() == 0) {
            beans = new ArrayList<>();
            mAllRecords.add(beans);
        } else {
            beans = mAllRecords.get(0);
        }
        LogUtil.e("parser","---添加一个数据Bean集合--！--------");
        beans.add(recordBean);

    }
    /**
     * Deduplicates laps by year through second only; serial and values are ignored, so a resent
     * lap with the same timestamp is dropped even if its figures differ.
     */
    private void addRecordCircleData(CycleRecordCircleBean bean){
        if( mRecordCircles == null ){
            mRecordCircles = new ArrayList<>();
        }
        if(bean == null ){
            return;
        }
        boolean isHadAdd = false;
        for (CycleRecordCircleBean recordCircleBean : mRecordCircles) {
            if( recordCircleBean.getYear() == bean.getYear()
                    && recordCircleBean.getMonth() == bean.getMonth()
                    && recordCircleBean.getDay() == bean.getDay()
                    && recordCircleBean.getHour() == bean.getHour()
                    && recordCircleBean.getMinute() == bean.getMinute()
                    && recordCircleBean.getSecond() == bean.getSecond() ) {
                isHadAdd = true;
                break;
            }
        }
        if( !isHadAdd ){
            mRecordCircles.add(bean);
        }
    }
    /**
     * Watchdog Handler created with the no-argument constructor, so it binds to the Looper of the
     * thread that builds this parser, and that thread must have one.
     */
    Handler parserHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Elapsed time since the last 0x43 packet; before any packet it is measured
                    // from 0 and so exceeds 3000.
                    long distance = System.currentTimeMillis() - parD322RecordTime;
                    // After 3 s of silence the meter's state is requested with type 4, and the
                    // check is not rescheduled; a later 0x42 starts it again.
                    if( distance >=3000){
                        LogUtil.d(DemoCache.Companion.getTAGD322(),"-----超过3秒没收到数据，发送请求码表状态指令---");
                        //4：请求码表状态
                        SendCallMsgToSifi.getInstance().sendD322RequestDir(mContext,4,"解析数据的Handler");
                    }else if( distance >= 1000){
                        // Waits out the rest of the window, e.g. 1200 ms since the last packet
                        // gives a recheck 1800 ms later, 3 s after that packet.
                        LogUtil.d(DemoCache.Companion.getTAGD322(),"-----超过1秒没收到数据，继续检查---");
                        parserHandler.sendEmptyMessageDelayed(0,3000-distance);
                    }else{
                        LogUtil.d(DemoCache.Companion.getTAGD322(),"-----还在等待接收数据，等待中---");
                        // Under 1 s the full 3 s is waited again, so the check can run up to 4 s
                        // after the packet.
                        parserHandler.sendEmptyMessageDelayed(0,3000);
                    }
                    break;
            }
        }
    };
    /**
     * Time in milliseconds of the last 0x43 packet, read by the watchdog.
     */
    long parD322RecordTime = 0;
    /**
     * Running count of 0x71 entries; nothing in this parser resets it.
     */
    int count_0X71 = 0;
    /**
     * Ends a sync: stops the watchdog, moves the collected records and laps to snapshots, and
     * saves them on a pool thread so that new packets can refill the live lists meanwhile.
     */
    private void receiverRecordEndAndSaveRecord() {

        // Removing every message stops the watchdog from requesting the meter state after the
        // transfer has ended.
        parserHandler.removeCallbacksAndMessages(null);
        // The snapshot copies the outer list only; the inner batch lists move to it intact and are
        // sorted on the pool thread after mAllRecords is cleared.
        final ArrayList<ArrayList<CycleRecordBean>> mSavingRecords = new ArrayList<>();
        mSavingRecords.addAll(mAllRecords);
        mAllRecords.clear();
        LogUtil.d(DemoCache.Companion.getTAGD322(),"-----接收完数据并开始保存数据---");
        final ArrayList<CycleRecordCircleBean> mCircles = new ArrayList<>();
        mCircles.addAll(mRecordCircles);
        mRecordCircles.clear();

        // The summary is captured before listBean is reset below, so the pool thread saves the
        // summary of this sync.
        final CycleRecordListBean saveListBean = listBean;
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                if (mSavingRecords != null) {
                    for (ArrayList<CycleRecordBean> bean : mSavingRecords) {
                        if (bean == null || bean.isEmpty()) {
                            continue;
                        }
                        // Records may arrive in any packet order; each batch is sorted ascending
                        // by serial before saving.
                        Collections.sort(bean, new Comparator<CycleRecordBean>() {
                            @Override
                            public int compare(CycleRecordBean o1, CycleRecordBean o2) {
                                return Integer.compare(o1.getSerialNo(), o2.getSerialNo());
                            }
                        });
                    }
                }
                if( mCircles != null && !mCircles.isEmpty()){
                    Collections.sort(mCircles, new Comparator<CycleRecordCircleBean>() {
                        @Override
                        public int compare(CycleRecordCircleBean o1, CycleRecordCircleBean o2) {
                            return Integer.compare(o1.getSerialNo(), o2.getSerialNo());
                        }
                    });
                }
                // The file path returned by the save is passed to the receiver with code 0; this
                // callback runs on the pool thread, not on the parser's thread.
                String savedFilePath = SaveDataInFile.saveRecordData(mContext, mSavingRecords, saveListBean,mCircles);
                if( mOnReceiverBleDataImpl != null ){
                    Log.d("YanSyncData","----receiverRecordEndAndSaveRecord（接收完数据并开始保存数据）--在保存数据的方法中出现-----------");
                    mOnReceiverBleDataImpl.onLoadDataFinish(savedFilePath,0);
                }
            }
        });
        // Wiping the buffer drops any text received after the end command, and also ends the
        // parserComd loop that called this method.
        if (mStringBuffer != null) {
            mStringBuffer.delete(0, mStringBuffer.length());
        }
        // Cleared so that a later 0x73 status 3 cannot save again without a new 0x42 summary.
        listBean = null;
    }


    /**
     * 检查数据是否完整
     * @param context
     * @param saveDatas
     * @param circles
     */
    private   void  checkLossData(Context context,ArrayList<ArrayList<CycleRecordBean>> saveDatas,ArrayList<CycleRecordCircleBean> circles){

        // Broadcasts receive statistics: takes the packet counters, resets them to 0, finds the
        // highest record and lap serial in the given lists, and sends all four values in a
        // CheckLossData intent.
        int total = receiverRecordCn;
        int totalCircle = receiverCircleCn;
        receiverRecordCn = 0;
        receiverCircleCn = 0;

        // Highest serial seen, 0 when there are no records; the per-pair difference computed below
        // does not affect the result.
        int maxIndex = 0;
        if( saveDatas != null){

            for (ArrayList<CycleRecordBean> beans : saveDatas) {
                CycleRecordBean preBean = null;
                for (CycleRecordBean bean : beans) {
                    if( bean == null){
                        continue;
                    }


                    if( preBean != null ){
                        int caa = Math.abs(bean.getSerialNo() - preBean.getSerialNo());
                    }
                    if( maxIndex < bean.getSerialNo()){
                        maxIndex  = bean.getSerialNo();
                    }
                    preBean = bean;
                }
            }
        }

        // Highest lap serial, found in the same way as for records.
        int circleMaxIndex = 0;
        if( circles != null){
            CycleRecordCircleBean preBean = null;
            for (CycleRecordCircleBean bean : circles) {
                if( circles == null){
                    continue;
                }

                if( preBean != null ){
                    int caa = Math.abs(bean.getSerialNo() - preBean.getSerialNo());
                }
                if( circleMaxIndex < bean.getSerialNo()){
                    circleMaxIndex  = bean.getSerialNo();
                }
                preBean = bean;

            }
        }
        // Receivers read the extras under the keys ReceiverRecordCn, ReceiverCircleCn, MaxRecordNo
        // and MaxCircleNo.
        Intent intent = new Intent("com.valdetra.smartmeter.CheckLossData");
        intent.putExtra("ReceiverRecordCn",total);
        intent.putExtra("ReceiverCircleCn",totalCircle);
        intent.putExtra("MaxRecordNo",maxIndex);
        intent.putExtra("MaxCircleNo",circleMaxIndex);
        context.sendBroadcast(intent);

    }

    int receiverRecordCn = 0;
    int receiverCircleCn = 0;
    /**
     * Field initializers run before the constructor body, so this false is always replaced by the
     * constructor's device check.
     */
    boolean mIsD322_Device = false;
    /**
     * Reads a 2-byte serial as 4 hex chars without reordering, and returns -1 when the string is
     * empty or too short.
     */
    private int getSerialNo(String cmd, int startIndex) {
        int length = 4;
        if (StringUtils.isEmpty(cmd) || cmd.length() < startIndex + length) {
            return -1;
        }
        String serialNoStr = cmd.substring(startIndex, startIndex + length);
        int serialNo = ByteHexUtil.covert16to10(serialNoStr);
        return serialNo;
    }

    /**
     * Reads latitude then longitude, 8 hex chars each, reorders their bytes, converts each through
     * hexStrWidth8ByteToNegative and scales by 1e-6, so a raw 22543210 becomes 22.54321.
     */
    private void parserLongitudeAndLatitudeValue(CycleRecordBean recordBean, String cmdStr, int startIndex) {
        int latitudeLength = 8;
        int longitudeLength = 8;
        // Both values need 16 chars from startIndex; when they are missing the method returns
        // without touching the bean.
        if (cmdStr.length() < startIndex + latitudeLength + longitudeLength) {
            return;
        }
        String latitudeByte = cmdStr.substring(startIndex, startIndex + latitudeLength);
        String longitudeByte = cmdStr.substring(startIndex + latitudeLength, startIndex + latitudeLength + longitudeLength);
        LogUtil.e("YanDetect","----解析-经纬度：----longitudeByte="+longitudeByte+"  latitudeByte"+latitudeByte);
        latitudeByte = ByteHexUtil.change16LsbToMsb(latitudeByte);
        longitudeByte = ByteHexUtil.change16LsbToMsb(longitudeByte);
        LogUtil.e("YanDetect","----高低位后-经纬度：------longitudeByte="+longitudeByte+"   latitudeByte="+latitudeByte);

        double longitudeInt = ByteHexUtil.hexStrWidth8ByteToNegative(longitudeByte,4);
        double latitudeInt = ByteHexUtil.hexStrWidth8ByteToNegative(latitudeByte,4);
        LogUtil.e("YanDetect","----解析后-经纬度1：------longitude="+(longitudeInt*1.0)+"   latitude="+(latitudeInt*1.0));
        double longitude = (longitudeInt*1.0) /1000000.0;
        double latitude = (latitudeInt*1.0)/1000000.0;
        if( longitude != 0 && latitude != 0 ){
            LogUtil.e("YanDetect","----解析后-经纬度：------longitude="+longitude+"   latitude="+latitude);
        }else{
            LogUtil.e("YanDetect","----解析后-经纬度：------longitude="+longitude+"   latitude="+latitude);
        }
        // Coordinates of 0 are stored as they are; zero values only change which log line is
        // written.
        if (recordBean != null) {
            recordBean.setLatitude(latitude);
            recordBean.setLongitude(longitude);
        }
    }

    /**
     * 检查指令数据长度是否一致
     */
    public static boolean checkComdLength(String cmd, int requstLength) {
        // Compares only the declared length byte (hex chars 2–4) with the protocol length, e.g. 8
        // for 0x45; whether the content really has that many bytes is checked earlier by
        // parsetSocketHeadType.
        if (StringUtils.isEmpty(cmd) || cmd.length() < 3) {
            return false;
        }
        String comdHead = cmd.substring(0, 2);
        String commonDataLength = cmd.substring(2, 4);
        int length = ByteHexUtil.covert16to10(commonDataLength);
        LogUtil.e(TAG, "--检查数据长度与协议是否一致--类型：" + comdHead + "   字节长度：length=" + length + "   协议要求长度：" + requstLength + "  结果：" + (length == requstLength));
        if (length != requstLength) {
            return false;
        }
        return true;
    }

    /**
     * 检查指令数据长度是否不小于协议要求长度
     */
    public static boolean checkCmdLengthMaxthan(String cmd, int requstLength) {
        // The string must hold at least requstLength*2 chars, and the declared length must be at
        // least requstLength, so longer commands also pass.
        if (StringUtils.isEmpty(cmd) || cmd.length() < requstLength * 2) {
            return false;
        }
        String comdHead = cmd.substring(0, 2);
        String commonDataLength = cmd.substring(2, 4);
        int length = ByteHexUtil.covert16to10(commonDataLength);
        LogUtil.e(TAG, "--检查数据长度与协议是否一致--类型：" + comdHead + "   字节长度：length=" + length + "   协议要求长度：" + requstLength + "  结果：" + (length == requstLength));
        if (length < requstLength) {
            return false;
        }
        return true;
    }

    /**
     * 解析每条指令的其实类型
     *
     * @param cmdStr
     */
    public static String parsetSocketHeadType(String cmdStr) {
        // Returns the type only when the declared length byte equals the content bytes after the
        // 4-char header: "510200B0" declares 02 and holds "00B0", so it returns "51"; any mismatch
        // returns null.
        if (StringUtils.isEmpty(cmdStr) || cmdStr.length() < 3) {
            return null;
        }
        String commonDataType = cmdStr.substring(0, 2);
        String commonDataLength = cmdStr.substring(2, 4);
        String commonData = cmdStr.substring(4, cmdStr.length());

        int infoLength = ByteHexUtil.covert16to10(commonDataLength);

        // Integer division means an odd trailing nibble is ignored when bytes are counted.
        int commonLength = commonData.length() / 2;
        if (commonLength != infoLength) {
            return null;
        }
        return commonDataType;
    }

    /**
     * 获取每条数据
     *
     * @return
     */
    synchronized public String[] getTopDataInfo() {
        // Returns {header, command} for the first complete inner command, or null while data is
        // incomplete; it removes from the buffer exactly what it returns, or discards text that
        // cannot be framed.
        if (mStringBuffer == null) {
            return null;
        }

        if (mStringBuffer.length() < 4) {
            LogUtil.e("---------mStringBuffer.length()=" + (mStringBuffer != null ? mStringBuffer.length() : 0));
            return null;
        }
        // The outer header is returned alongside the command so that parserComd can route 0600
        // frames elsewhere.
        String cmdHead = mStringBuffer.substring(0, 4);
        String cmdStr = "";
        // Data not starting with a known header is skipped up to the next 0500 or 0600, if one
        // exists, and framing goes on from there. Otherwise the empty command returned stops
        // parserComd until more data arrives.
        if (!"0500".equals(cmdHead) && !"0600".equals(cmdHead)) {
            int index = mStringBuffer.indexOf("0500");
            int index6 = mStringBuffer.indexOf("0600");
            // Picks whichever of 0500 and 0600 occurs first; both are always past index 0 here,
            // since the buffer does not start with either.
            if (index6 > 0 && (index <= 0 || index6 < index)) {
                index = index6;
            }
            LogUtil.e("====不是0500开头，全清空=====cmdHead=" + cmdHead + "=" + "index=" + index + "  " + (mStringBuffer.toString()));
            // Text before the header is deleted, and the recursion frames again from the new
            // start.
            if (index > 0 && index < mStringBuffer.length()) {
                mStringBuffer.delete(0, index);
                return getTopDataInfo();
            }
        } else {
            /**  数据头 ： 0500
             *   数据长度：（2字节） 0900
             *   数据内容：字节长度由数据长度来决定
             **/
            if (mStringBuffer.length() < 8) {
                return null;//长度字段还没收全
            }
            // The outer length field is reordered by change16LsbToMsb and converted to a byte
            // count; if it converts to 4, at least 8 + 4×2 = 16 chars must be buffered.
            String dataLengthCmd = mStringBuffer.substring(4, 8);
            dataLengthCmd = ByteHexUtil.change16LsbToMsb(dataLengthCmd);
            int conLength = ByteHexUtil.covert16to10(dataLengthCmd);
            LogUtil.e("=========conLength=" + conLength + "   " + mStringBuffer.toString());
            // An incomplete outer frame leaves the buffer untouched and waits for the rest.
            if (mStringBuffer.length() < 8 + conLength * 2) {
                LogUtil.e("-------字节长度不够，等待蓝牙继续接收-------------现有长度："
                        + mStringBuffer.length() + " 需要的字节长度：  (8+conLength)=" + (8 + conLength));
                return null;//不完整
            }
            // Only the 8-char outer prefix is dropped; the inner command is then cut by its own
            // length byte, and any further outer content stays at the front of the buffer.
            mStringBuffer.delete(0, 8);


            // The inner length byte sits after the inner type byte; for "510200B0" it is 02, so 4
            // + 2×2 = 8 chars are taken.
            String legthCmdStr = mStringBuffer.substring(2, 4);
            int length = HexUtil.covert16to10(legthCmdStr);
            // A short inner command, or a zero length, makes the whole buffer be discarded, and
            // the empty command returned stops the caller's loop.
            if (mStringBuffer.length() < (4 + length * 2) || length <= 0) {
                LogUtil.e("-------此处删除数据-22222------------" + mStringBuffer.length() + "   (4 + length*2)="+(4 + length*2));
                mStringBuffer.delete(0, mStringBuffer.length());
            } else {
                cmdStr = mStringBuffer.substring(0, 4 + length * 2);
                mStringBuffer.delete(0, 4 + length * 2);
            }
        }


        // cmdStr is still empty when no header was found and nothing could be deleted.
        return new String[]{cmdHead, cmdStr};

    }
}
