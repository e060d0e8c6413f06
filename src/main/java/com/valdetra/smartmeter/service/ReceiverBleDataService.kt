/*
 * Runs as a foreground service that opens notifications on the meter's BLE characteristic and
 * passes each received packet, as a hex string, to ParserRecordCmdFromSifit, with itself
 * registered as that parser's handler. Many OnReceiverBleDataImpl callbacks are turned into app
 * broadcasts, local broadcasts or progress notifications. Others drive three firmware flows: an
 * indexed bin upload that sends the next chunk after each write success, an MCU upload that moves
 * forward by 128-byte addresses, and a reboot-first upgrade through SendOta2ToSifi. Intent extras
 * in onStartCommand start the work. Mutable fields shared between main, pool and BLE callback
 * threads hold the image, counters and timestamps.
 */
package com.valdetra.smartmeter.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.MainActivity
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.comm.Observer
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.data.impl.OnReceiverBleDataImpl
import com.valdetra.smartmeter.ota.ReadFileUtil
import com.valdetra.smartmeter.ota.bean.OtaByteBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.protocol.bean.UpgradeConditionBean
import com.valdetra.smartmeter.protocol.impl.SendValueToSifiImpl
import com.valdetra.smartmeter.protocol.socket.BleSocketUtil
import com.valdetra.smartmeter.protocol.socket.ParserRecordCmdFromSifit
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.protocol.socket.SendValueToSifi
import com.valdetra.smartmeter.protocol.socket2.SendCmd6ToSifi
import com.valdetra.smartmeter.protocol.socket2.SendOta2ToSifi
import com.valdetra.smartmeter.protocol.socket3.SendUploadValueToMcu
import com.valdetra.smartmeter.service.BleConnect.BleConManagerUtil
import com.valdetra.smartmeter.service.BleConnect.BleConnectManager
import com.valdetra.smartmeter.utils.BleDataUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NotifyProgressUtil
import com.valdetra.smartmeter.utils.ReceiBleServiceUtil
import com.valdetra.smartmeter.utils.RequestGpsLocationUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.Utils

class ReceiverBleDataService : Service(), OnReceiverBleDataImpl, Observer {
    /**
     * Filled together with characteristic and mBleDevice by initBleDeviceServiceCharacteristic,
     * and passed to every upload write; stays null until disConnected, onUploadBinResponse or
     * onUploadDataToMcu runs that method.
     */
    var service : BluetoothGattService? = null
    var characteristic : BluetoothGattCharacteristic? = null
    /**
     * Firmware image currently loaded; in the bin upload, byteList[i - 1] is the chunk sent for
     * 1-based index i.
     */
    var otaByteBean : OtaByteBean? = null
    /**
     * Packets still owed for the current MCU request; set by onUploadMCUPackageRequest and reduced
     * by one on each write success.
     */
    var mTotalCount : Int = 0
    /**
     * 1-based chunk index of the bin upload; the write-success callback increments it and sends
     * that chunk next.
     */
    var mIndex = 0
    /**
     * Throttle timestamp shared by uploadBinFileProgress and sendUploadMcuProgress, so both
     * progress broadcasts fall inside the same 500 ms window.
     */
    var mUploadBinTime = 0L
    var mConditionBean :UpgradeConditionBean? = null
    var listBean : CycleRecordListBean? = null
    /**
     * Time the previous chunk was sent; while it is 0, the first chunk adds nothing to totalTime.
     */
    var sendTime = 0L
    /**
     * Set only by the type-2 notice in onUpdate2ReponseNotice; startUpgrade2 sends nothing until
     * it is true.
     */
    var isRebootDeady = false
    /**
     * True only when the meter's bin response index was 1; the write-success callback chains the
     * next chunk only while it holds.
     */
    var uploadBinState = false
    /**
     * Last emergency-SMS time; starting at 0 means the first type-1 notice always sends.
     */
    var lastSendInfoToContactsTime = 0L
    var mBleDevice : BleDevice? = null
    var mContext : Context? = null
    val TAG = "yan"
    //----------------BLE数据同步发送进度------------------------
    private val mNotifyProgressUtil : NotifyProgressUtil = NotifyProgressUtil()
    /**
     * Record-receiving progress notifier; the one above it is used for the bin and MCU uploads.
     */
    private val mNotifyRecordProgressUtil : NotifyProgressUtil = NotifyProgressUtil()
    /**
     * Set by the notify callbacks; onStartCommand does not reopen notifications while it is true.
     */
    var mNotifyStarted = false
    /**
     * -1 means no receive is running, and onLoadDataProgress reports only while this is above 0.
     * Auto-load mode uses 100, so curProgress is read as a percentage.
     */
    var mTotalRecordSum = -1
    /**
     * 5 * 60 * 1000 = 300000 ms, the minimum gap between emergency SMS sends.
     */
    val mSendInfoToCOntactsTimeInterval = 5 * 60 * 1000
    /**
     * Throttle timestamp for record-progress broadcasts.
     */
    var mSendRecordTime = 0L
    var mStartReceiving = false //是否开始同步数据
    /**
     * Created during construction, which runs on the main thread, so the auto-load runnable runs
     * there.
     */
    var mHandler = Handler()
    /**
     * doType from the last onLoadDataStartInfo; the runnable passes it back into onLoadDataFinish.
     */
    var receiverDataType = 0
    /**
     * Posted 500 ms after an auto-load start. It reports the current percentage and then attempts
     * to finish. Example: curProgress 60 shows 60/100, and onLoadDataFinish returns early because
     * 60 < 100.
     */
    private val mAutoLoadRecordRunnable = Runnable {
        Log.d("YanSyncData", "----mAutoLoadRecordRunnable-------runable方法------")
        listBean?.let {
            onLoadDataProgress(it.curProgress)
        }
        onLoadDataFinish(null, receiverDataType)
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }
    /**
     * On Android O and later, the channel must exist before startForeground posts a notification
     * on NOTIFICATION_CHANNEL_ID, so the channel is created first. Registration as an observer is
     * what delivers disConnected.
     */
    override fun onCreate() {
        super.onCreate()
        mContext = this
        LogUtil.d("YanMCU", "-------onCreate()------------")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startNotificationChannel()
        }
        startForegroundWithNotification()
        mNotifyProgressUtil.initNotify(this, getString(R.string.transferring), getString(R.string.uploading_datas))
        mNotifyRecordProgressUtil.initNotify(this, getString(R.string.receiving), getString(R.string.receiving_cycling_data))
        ObserverManager.getInstance().addObserver(this)
    }

    /**
     * Extras are checked in the order StartObserviceNotify, StopNotify, UploadFile,
     * RequestGPSInfoToSifi, and only the first one present is handled. The result is the default
     * Service return value.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            if(it.hasExtra("StartObserviceNotify")){
                LogUtil.e("============接受码表数据的Service onStartCommand()=======开启通知========mNotifyStarted=${mNotifyStarted}")
                if (!mNotifyStarted)
                    observiceDataNotifity()
            }else if (it.hasExtra("StopNotify")){
                mNotifyStarted = false
                stopSelf()
            }else if (it.hasExtra("UploadFile")){
                // The value "upload2.0" selects the reboot-first upgrade instead of naming a file.
                // An empty path falls back to the asset image.
                val uploadFilePath = it.getStringExtra("UploadFile")
                LogUtil.e(DemoCache.TAG,"=======收到升级包，并开始解析和上传==uploadFilePath=${uploadFilePath}")
                // Any earlier image is cleared before a new one is read.
                otaByteBean?.clearByteData("UploadFile")
                // File reading and the first command run on a pool thread, off the main thread.
                ThreadManager.getShortPool().execute {
                    if ("upload2.0" == uploadFilePath){
                        LogUtil.e(DemoCache.TAG,"开始请求码表重启升级")
                        SendCmd6ToSifi.getInstance().requestUpdate2BinStart(this)
                    }else{
                        if (!StringUtils.isEmpty(uploadFilePath)){
                            otaByteBean = ReadFileUtil.readUploadFile(this, uploadFilePath)
                            LogUtil.d("YanMCU", "-------读取文件路径的字节，升级包------------taByteBean?.byteList?.size=${otaByteBean?.byteList?.size}   uploadFilePath=${uploadFilePath}")
                        }else{
                            if (it.hasExtra("UploadFileSize")){
                                val intExtra = it.getIntExtra("UploadFileSize", 0)
                                if (intExtra > 0){
                                    // The target size is set only when a positive UploadFileSize
                                    // is given, and always before readAssetFile.
                                    ReadFileUtil.setAimSize(intExtra)
                                }
                            }
                            otaByteBean = ReadFileUtil.readAssetFile(this)
                        }
                    }
                    // For 322 devices the image is not announced here. The path is saved in
                    // mD322UpgradeFilePath and a status request with 1 is sent; the transfer then
                    // continues through onUploadMcuInfo and onUploadMCUPackageRequest.
                    if (DemoCache.isDevice322(DemoCache.maBiaoDevice)){
                        if (!StringUtils.isEmpty(uploadFilePath)){
                            DemoCache.mD322UpgradeFilePath = uploadFilePath
                        }
                        LogUtil.d("YanMCU", "-------AAAAAAAAAAA------------FilePath=${DemoCache.mD322UpgradeFilePath}")
                        SendCallMsgToSifi.getInstance().sendReqStatusCmdToMcu(this, 1)
                    }else{
                        // Other devices get a header with byteSum, chunk count and file name. The
                        // meter's answer comes back through onUploadBinResponse. With no image, as
                        // on the "upload2.0" path, only a log line results.
                        if (otaByteBean != null){
                            LogUtil.d("YanMCU", "-------BBBBBBBBBB------------")
                            SendCallMsgToSifi.getInstance().sendUploadBinInformamtion(
                                mContext,
                                otaByteBean!!.byteSum,
                                otaByteBean?.byteList?.size ?: 0,
                                otaByteBean!!.fileName
                            )
                        }else{
                            LogUtil.d("YanMCU", "-------CCCCCCCC------------")
                        }
                    }
                }
            }
            else if (it.hasExtra("RequestGPSInfoToSifi")){
                // True starts forwarding GPS fixes to the meter, and false stops it.
                if (it.getBooleanExtra("RequestGPSInfoToSifi", false))
                    startRequestGpsLocation()
                else
                    stopRequestGpsLocation()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun addConnected(bleDevice: BleDevice?) {
    }

    override fun disConnected(bleDevice: BleDevice?) {
        // Reloads the cached device, service and write characteristic from DemoCache.maBiaoDevice.
        initBleDeviceServiceCharacteristic()
    }

    //---------------------------------------------------------------
    // ----------------- 监听码表返回的数据 -----------------
    private fun observiceDataNotifity(){
        // Each lookup logs and returns early on null. The characteristic is fetched with false
        // here, while the write path passes true.
        LogUtil.e("----开始监听通知Notify---")
        val maBiaoDevice = DemoCache.maBiaoDevice ?: run {
            LogUtil.e("----码表BleDevice为空---")
            return
        }
        val cycleService = BleSocketUtil.getCycleService(maBiaoDevice) ?: run {
            LogUtil.e("----BluetoothGattService为空---")
            return
        }
        val characteristic = BleSocketUtil.getCharateristicFromService(cycleService,false) ?: run {
            LogUtil.e("----characteristic为空---")
            return
        }
        LogUtil.e("--监听广播通知--service=${cycleService.uuid}")
        LogUtil.e("--监听广播通知--characteristic=${characteristic.uuid}")
        // The handler is set before notify is requested, so the first packet already has a
        // receiver.
        ParserRecordCmdFromSifit.getInstance(mContext!!).setOnReceiverBleDataHandler(this)
        LogUtil.d("----执行打开通知Notify--Start-")
        // The notify request is made from a new thread, and this method returns without waiting
        // for its result.
        Thread{
            LogUtil.d("---线程中-开始监听通知Notify---")
            BleManager.getInstance().notify(maBiaoDevice, cycleService.uuid.toString(), characteristic.uuid.toString(),object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    mNotifyStarted = true
                    LogUtil.e(TAG, "--打开通知成功--")
                }
                override fun onNotifyFailure(exception: BleException?) {
                    mNotifyStarted = false
                    LogUtil.e(TAG, "--打开通知出错:--$exception")
                }
                override fun onCharacteristicChanged(data: ByteArray?) {
                    LogUtil.e(TAG, "--打开通知----------onCharacteristicChanged-------")
                    data?.let {
                        // Raw bytes are converted to a hex string before parsing.
                        ParserRecordCmdFromSifit.getInstance(mContext!!).parserComd(HexUtil.formatHexString(data))
                    }
                }
            })
        }.start()
        LogUtil.d("----执行打开通知Notify--END-")
    }

    /**
     * A null bean is ignored. Auto mode fixes the total at 100 and defers finishing to the
     * runnable. Manual mode uses totalProgress and shows 0 at once.
     */
    override fun onLoadDataStartInfo(listBean: CycleRecordListBean?, doType: Int) {
        listBean ?: return
        this.listBean = listBean
        this.receiverDataType = doType
        LogUtil.e("parser","------收到的进度curProgress=${listBean.curProgress}-----自动上传？=${listBean.isAutoLoadType}----温度：${listBean.temperature}")
        if (listBean.isAutoLoadType) {
            mTotalRecordSum = 100
            Log.d("YanSyncData", "----自动上传？？？------")
            mHandler.postDelayed(mAutoLoadRecordRunnable, 500)
        } else {
            mTotalRecordSum = listBean.totalProgress
            LogUtil.d(DemoCache.TAGD322, "手动下载：总进度：$mTotalRecordSum")
            onLoadDataProgress(0)
        }
    }

    override fun onLoadDataProgress(index: Int) {
        // Broadcasts at most once per 500 ms. Example: calls at 0, 200 and 600 ms broadcast at 0
        // and 600, if the last broadcast was more than 500 ms earlier. Auto mode reports
        // listBean.curProgress instead of index.
        if (mTotalRecordSum > 0 && index >= 0) {
            if (System.currentTimeMillis() - mSendRecordTime > 500){
                mStartReceiving = true
                val intent = Intent("com.valdetra.smartmeter.startProgressTransmission")
                if (listBean != null && listBean!!.isAutoLoadType) {
                    mNotifyRecordProgressUtil.setNotifyProgress(getString(R.string.schedule), listBean!!.curProgress, mTotalRecordSum, -1)
                    intent.putExtra("Progress", listBean!!.curProgress)
                }else{
                    mNotifyRecordProgressUtil.setNotifyProgress(getString(R.string.schedule), index, mTotalRecordSum, -1)
                    intent.putExtra("Progress", index)
                }
                intent.putExtra("TotalSum", mTotalRecordSum)
                sendBroadcast(intent)
                mSendRecordTime = System.currentTimeMillis()
            }
        }
        LogUtil.d(DemoCache.TAGD322, "手动下载：总进度：$mTotalRecordSum" + "   index="+index)
    }

    /**
     * Receiver UIs are told to dismiss, the total is reset to -1 so later progress calls are
     * ignored, and a toast, the endTransmission broadcast and the auto-upload service follow.
     */
    override fun onLoadDataFinish(lastSavePath: String?, doType: Int) {
        LogUtil.e(DemoCache.TAGD322, "---------上传数据结束后的回调----------lastSavePath="+lastSavePath)
        Log.d("YanSyncData", "----onLoadDataFinish（接收运动数据结束后的回调）-------------")
        listBean?.let {
            if (it.isAutoLoadType){
                // let is inline, so the return below leaves onLoadDataFinish. Example: curProgress
                // 100, total 100 and doType 0 proceed, while doType 1 or curProgress 99 returns.
                LogUtil.e(DemoCache.TAGD322, "---------上传数据结束后的回调---------listBean!!.curProgress=${listBean!!.curProgress}  mTotalRecordSum=$mTotalRecordSum" + "  result="+(it.curProgress < mTotalRecordSum))
                if (it.curProgress < mTotalRecordSum || doType == 1){
                    return
                }
            }
        }
        mNotifyRecordProgressUtil.setNotifyComplete(getString(R.string.receive_complete), -1)
        sendBroadcast(Intent("com.valdetra.smartmeter.dismissProgressTransmission"))
        mTotalRecordSum = -1
        // Posted to the main looper because this callback may run on a BLE or handler thread, and
        // toasts need the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            cancelDisplayLoadDataNotify()
            Log.d("YanSyncData", "----lastSavePath="+lastSavePath)
            // A non-empty save path gives the save-success toast; otherwise the sync-complete
            // toast is shown.
            if (!StringUtils.isEmpty(lastSavePath)){
                Utils.showToast(getString(R.string.save_data_success))
            }else{
                Log.d("YanSyncData", "----此处提示数据同步完成的！-------------")
                Utils.showToast(getString(R.string.data_synchronization_completed))
            }
            sendSaveDataSuccessBroadcast()
            ReceiBleServiceUtil.startAutoUploadService(this@ReceiverBleDataService)
            mNotifyRecordProgressUtil.cancelDisplayLoadDataNotify()
            mStartReceiving = false
        },0)
    }

    private fun initBleDeviceServiceCharacteristic(){
        mBleDevice = DemoCache.maBiaoDevice
        service = BleSocketUtil.getCycleService(mBleDevice)
        // Passing true selects the write characteristic that all upload sends use.
        characteristic = BleSocketUtil.getCharateristicFromService(service,true)
    }
    /**
     * Sum of ms between chunk sends, used for the average in the logs and the notification; reset
     * to 0 when the upload ends.
     */
    var totalTime = 0L //总时长
    //---------------------------------------------------------------
    //--------------------- 码表请求升级的回调 --------------------------
    fun onUploadBinSend(index: Int){
        if (mBleDevice == null) return
        mIndex = index
        if (index == 0){
            LogUtil.e("------发送结束符----index为0--------------")
            DemoCache.mTransmissionFirmwareUpgrade = false
            SendCallMsgToSifi.getInstance().sendUploadBinEnd(mContext, 0)
            sendBroadcast(Intent("com.valdetra.smartmeter.dismissUploadBinFileProgress"))
            mNotifyProgressUtil.cancelDisplayLoadDataNotify()
        }else{
            if (otaByteBean == null || otaByteBean!!.byteList.isNullOrEmpty()) {
                LogUtil.e(DemoCache.TAG, "------otaByteBean!!.byteList----为空--${otaByteBean != null}")
                return
            }
            val size = otaByteBean?.byteList?.size
            var byteList = otaByteBean?.byteList
            val totalSize = byteList?.size ?: 0
            // totalTime / index cannot divide by zero here, because index is at least 1 on this
            // branch.
            if(index > totalSize){
                LogUtil.e(DemoCache.TAG, "---发送结束符---------平均时间："+(totalTime/index) + "---总时间："+totalTime+"  "+totalTime/1000/60f+"分钟")
                LogUtil.e("------发送结束符------------------")
                DemoCache.mTransmissionFirmwareUpgrade = false
                SendCallMsgToSifi.getInstance().sendUploadBinEnd(mContext, 0)
                mNotifyProgressUtil.setNotifyProgress(getString(R.string.schedule), index, totalSize, totalTime)
                mNotifyProgressUtil.setNotifyComplete(getString(R.string.upload_complete), totalTime)
                sendBroadcast(Intent("com.valdetra.smartmeter.dismissUploadBinFileProgress"))
                // Undoes the high priority requested in onUploadBinResponse.
                BleConnectManager.requestBALANCEDConnectionPriority() // 恢复连接状态
                otaByteBean?.clearByteData("onUploadBinSend")
                totalTime = 0L
                return
            }
            var time = 0L
            // The interval is counted only from the second chunk on, since sendTime starts at 0.
            if (sendTime > 0L){
                time = System.currentTimeMillis() - sendTime
                totalTime += time
            }
            LogUtil.e(DemoCache.TAG, "---发送下一组数据---$index   间隔时间："+time+"------平均时间："+(totalTime/index) + "---总时间："+totalTime)
            sendTime = System.currentTimeMillis()
            val bytes = byteList!![index -1]
            LogUtil.e("------测试发送时间长短------start--------index=$index")
            SendValueToSifi.sendUploadBin(mBleDevice, service, characteristic, bytes, index, object : SendValueToSifiImpl {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    LogUtil.e("-------发送成功---------------mIndex=$mIndex  index=$mIndex")
                    // Recursion goes through the callback, so each chunk waits for the previous
                    // write to succeed.
                    if (uploadBinState){
                        mIndex++
                        mIndex
                        onUploadBinSend(mIndex)
                    }
                }

                // No next call is made, so the chain stops at the failed chunk.
                override fun onWriteFailure(exception: BleException?, indexError: Int) {
                    DemoCache.mTransmissionFirmwareUpgrade = false
                    LogUtil.e("------发送估计升级包 发送出错，------[${indexError}]")
                }
            } )
            LogUtil.e("------测试发送时间长短------end")
            mNotifyProgressUtil.setNotifyProgress(getString(R.string.schedule), index, totalSize, totalTime)
            // Sent through the 500 ms throttle, while the notification above is updated for every
            // chunk.
            uploadBinFileProgress(index, totalSize)
        }
    }
    private fun uploadBinFileProgress(index: Int, mTotalBinSum: Int){
        // Same 500 ms throttle as the record progress. Example: chunk 40 of 200 sends ProgressBin
        // 40 and TotalBinSum 200.
        if (mTotalBinSum > 0 && index >= 0) {
            if (System.currentTimeMillis() - mUploadBinTime > 500){
                val intent = Intent("com.valdetra.smartmeter.uploadBinFileProgress")
                intent.putExtra("TotalBinSum", mTotalBinSum)
                intent.putExtra("ProgressBin", index)
                sendBroadcast(intent)
                mUploadBinTime = System.currentTimeMillis()
            }
        }
    }
    /**
     * Only 0 and 1 are acted on. With 1, high priority is requested and chaining is enabled, so
     * onUploadBinSend(1) starts the chunk loop. With 0, chaining stays off and onUploadBinSend(0)
     * sends the end marker. The send runs on the long pool with the upgrade flag set first.
     */
    override fun onUploadBinResponse(index: Int) {
        LogUtil.e(DemoCache.TAG, "---Response---上传数据Bin，码表的回应---------index=$index")
        if (index == 0 || index == 1){ // 收到码表返回的升级回调讯号
            LogUtil.e("---Response---上传数据Bin，码表的回应---------index=$index")
            initBleDeviceServiceCharacteristic()
            if (index == 1){
                BleConnectManager.requestHighConnectionPriority()
            }
            uploadBinState = index != 0
            ThreadManager.getLongPool().execute {
                DemoCache.mTransmissionFirmwareUpgrade = true
                onUploadBinSend(index)
            }
        }
    }

    override fun onUploadMCUStatus(status: Int) {
        // Forwards the MCU status to receivers under the UpgradeMcuStatus action and key.
        val intent = Intent("com.valdetra.smartmeter.UpgradeMcuStatus")
        intent.putExtra("UpgradeMcuStatus", status)
        sendBroadcast(intent)
    }

    /**
     * Byte address of the next MCU packet; -1 means none has been requested, and onUploadDataToMcu
     * then sends nothing.
     */
    var mStartAddress = -1
    /**
     * Set by onUploadMcuInfo; progress is counted as 128-byte packets from this address.
     */
    var mStartAddrUpgrade = -1 //进行升级包的起始位置
    var mPackageTotalUpgrade = 0
    override fun onUploadMCUPackageRequest(startAddr: Int, total: Int) {
        // The sender is started as soon as a request arrives, using this start address and count.
        mTotalCount = total
        mStartAddress = startAddr
        LogUtil.d("YanMCU", "--------收到广播起始地址：$startAddr   包数量：$total")
        onUploadDataToMcu()
    }

    override fun onUploadMcuInfo(index: Int, blockTotal: Int, startAddr: Int, packageTotal: Int) {
        // startAddr / 128 turns the byte address into a packet number for the log.
        LogUtil.d("YanMCU", "=======需要MCU升级的开始地址=====startIndex=${startAddr/128}  总数："+packageTotal)
        mStartAddrUpgrade = startAddr
        mPackageTotalUpgrade = packageTotal
    }

    /**
     * Created once on first use; its success callback stays attached for later requests.
     */
    var mSendUploadValueToMcu : SendUploadValueToMcu? = null
    /**
     * The device is reloaded if missing and the method returns with a toast if still absent. The
     * image is then handed to the sender and the block at mStartAddress is sent.
     */
    private fun onUploadDataToMcu() {
        if (mBleDevice == null){
            initBleDeviceServiceCharacteristic()
        }
        if (mBleDevice == null) {
            Toast.makeText(this, "请连接码表", Toast.LENGTH_LONG).show()
            LogUtil.d("请连接码表")
            return
        }
        if (mSendUploadValueToMcu == null){
            mSendUploadValueToMcu = SendUploadValueToMcu()
            LogUtil.d("YanMCU", "------------传入设备对象，服务和特征，监听发送回调---------------")
            mSendUploadValueToMcu?.setBleDevice(object :SendValueToSifiImpl {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    // Each success uses up one packet. While packets remain, the address moves by
                    // 128 and this method sends again, so one request becomes a chain of writes.
                    mTotalCount--
                    LogUtil.d("YanMCU", "发送成功，还剩下几个？ ："+mTotalCount)
                    if (mTotalCount > 0){
                        mStartAddress += 128
                        onUploadDataToMcu()
                    }
                    //算出当前进度，刷新弹窗
                    val indexPro = (mStartAddress - mStartAddrUpgrade)/128
                    // Example: start 4096 and current address 4480 give (4480 - 4096) / 128 = 3; a
                    // broadcast is made only when this passes mCurIndexProgress.
                    LogUtil.d("YanMCU", "-----当前进度为：--------indexPro=$indexPro   mCurIndexProgress=${mCurIndexProgress}")
                    if (indexPro > mCurIndexProgress){
                        mCurIndexProgress = indexPro
                        sendUploadMcuProgress(mCurIndexProgress, mPackageTotalUpgrade)
                    }
                }

                override fun onWriteFailure(exception: BleException?, indexError: Int) {}
            }, null)
        }

        if (otaByteBean != null){
            mSendUploadValueToMcu?.setOtaByteBeanData(otaByteBean)
            LogUtil.d("YanMCU", "开始发送数据   ${otaByteBean!!.byteList.size}")
        }else{
            LogUtil.d("YanMCU", "开始发送数据  otaByteBean==null ")
            // With no image in memory, the file at DemoCache.mD322UpgradeFilePath is read on a
            // separate thread and handed to the sender when done. That thread then sends the
            // requested block.
            Thread(){
                LogUtil.d("YanMCU", "开启线程获取 otaByteBean")
                if (!StringUtils.isEmpty(DemoCache.mD322UpgradeFilePath)){
                    otaByteBean = ReadFileUtil.readUploadFile(this, DemoCache.mD322UpgradeFilePath)
                    mSendUploadValueToMcu?.setOtaByteBeanData(otaByteBean)
                    if (mStartAddress >= 0){
                        mSendUploadValueToMcu?.sendUploadBin(mBleDevice, service, characteristic, mStartAddress)
                    }
                }else{
                    LogUtil.d("YanMCU", "开启线程获取 otaByteBean， 文件路径为空，获取失败")
                }
            }.start()
            return
        }
        // A negative address means no package request has arrived yet.
        if (mStartAddress >= 0){
            LogUtil.d("YanMCU", "开始发送数据   ${mSendUploadValueToMcu != null}")
            mSendUploadValueToMcu?.sendUploadBin(mBleDevice, service, characteristic, mStartAddress)
        }else{
            LogUtil.d("YanMCU", "开始发送数据 开始位置为负数："+mStartAddress)
        }
    }
    /**
     * Highest MCU packet progress broadcast so far, so reported progress only moves forward.
     */
    var mCurIndexProgress = 0
    /**
     * Shares mUploadBinTime with uploadBinFileProgress and sends the same action and keys, so
     * receivers handle both uploads the same way.
     */
    private fun sendUploadMcuProgress(index: Int, mTotalBinSum: Int){
        if (mTotalBinSum > 0 && index >= 0) {
            if (System.currentTimeMillis() - mUploadBinTime > 500){
                val intent = Intent("com.valdetra.smartmeter.uploadBinFileProgress")
                intent.putExtra("TotalBinSum", mTotalBinSum)
                intent.putExtra("ProgressBin", index)
                sendBroadcast(intent)
                mUploadBinTime = System.currentTimeMillis()
            }
        }
    }

    override fun onD322LoadDataStartInfo(listBean: CycleRecordListBean?, type: Int) {
        // The bean is sent as a Parcelable in a Bundle, and sendBroadcastSync runs local receivers
        // before it returns.
        val intent = Intent("com.valdetra.smartmeter.D322RecordListAction")
        val bundle = Bundle()
        bundle.putParcelable("CycleRecordListBean", listBean)
        intent.putExtras(bundle)
        LogUtil.d(DemoCache.TAGD322, "发送一个目录数据")
        mContext?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcastSync(intent)
        }
    }

    override fun onD322ReceiveStatus(type: Int, status: Int) {
        val intent = Intent("com.valdetra.smartmeter.D322ReceiveStatusAction")
        intent.putExtra("D322ReceiveType", type)
        intent.putExtra("D322ReceiveStatus", status)
        mContext?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcastSync(intent)
        }
    }

    private fun startRequestGpsLocation(){
        // Each fix is sent to the meter; speed in m/s is multiplied by 3.6 to get km/h (5 m/s
        // gives 18 km/h), and altitude is cut to an Int.
        RequestGpsLocationUtil.requestLocation(this, { location ->
            location?.let {
                val longitude = it.longitude
                val latitude = it.latitude
                val f = it.speed * 3.6f
                val altitude = it.altitude
                LogUtil.d("---Ble 获取到的GPS数据：($longitude,$latitude)  速度：${f}  海拔：${altitude}")
                SendCallMsgToSifi.getInstance().sendGpsInfoToDevice(this, longitude, latitude, altitude.toInt(), f)
            }
        }, true)
    }
    private fun stopRequestGpsLocation(){
        RequestGpsLocationUtil.stopRequestLocation()
    }

    override fun onResponseFromCode(type: Int, index: Int) {
        LogUtil.e("-----服务中--收到码表的回应-----------type=${type}  index=$index")
        // Passes the meter's reply type and index to receivers unchanged.
        val intent = Intent("com.valdetra.smartmeter.SendDataResponse")
        intent.putExtra("ResponseType", type)
        intent.putExtra("ResponseIndex", index)
        sendBroadcast(intent)
    }

    /**
     * Type 1 sends the emergency SMS at most once per 300000 ms. Example: notices at 0 and 2
     * minutes send once, and one at 6 minutes sends again. Type 2 disconnects the meter. Other
     * types are only logged.
     */
    override fun onNotice(type: Int, content: String?) {
        LogUtil.d("---收到码表通知：type=$type  content=$content")
        when(type){
            1 -> {
                if (System.currentTimeMillis() - lastSendInfoToContactsTime >= mSendInfoToCOntactsTimeInterval){
                    LogUtil.d("---收到码表通知：----------发送通知到联系人-----------------------")
                    mContext?.let {
                        BleDataUtil.sendSafeSmsToEmergencyContact(it)
                    }
                    lastSendInfoToContactsTime = System.currentTimeMillis()
                }
            }
            2 -> {
                DemoCache.maBiaoDevice?.let { device ->
                    mContext?.let {
                        BleConManagerUtil.autoDisconnect(it, device)
                    }
                }
            }
        }
    }

    override fun onRequestData(type: Int, value: Int) {
        // Receivers must read the keys exactly as spelled here.
        val intent = Intent("com.valdetra.smartmeter.RequestData")
        intent.putExtra("RequestDateType", type)
        intent.putExtra("RequestDateValue", value)
        sendBroadcast(intent)
    }

    override fun onMaBiaoSettingData(type: Int, value: Int) {
        // Relays a meter setting as type and value under the MaBiaoSettingData action.
        val intent = Intent("com.valdetra.smartmeter.MaBiaoSettingData")
        intent.putExtra("MBSettingType", type)
        intent.putExtra("MBSettingValue", value)
        sendBroadcast(intent)
    }

    override fun onReadHardwaveData(type: Int, content: String?) {
        // Relays a hardware reading as type and text under the ReadHardwaveData action.
        val intent = Intent("com.valdetra.smartmeter.ReadHardwaveData")
        intent.putExtra("HardWaveType", type)
        intent.putExtra("HardWaveContent", content)
        sendBroadcast(intent)
    }
    private fun sendSaveDataSuccessBroadcast(){
        sendBroadcast(Intent("com.valdetra.smartmeter.endTransmission"))
    }
    /**
     * 1 saves the meter's mac, marks the app as waiting for a reboot and asks the meter to reboot;
     * this happens only if the device key is non-empty. 2 marks the reboot as done and enables
     * startUpgrade2. 3 clears the saved mac.
     */
    override fun onUpdate2ReponseNotice(reponseType: Int) {
        when(reponseType){
            1 -> {
                LogUtil.e("upgrade", "-----需要重启重连并保存的Mac----接收到数据-")
                Toast.makeText(this, "准备升级，等待码表重启", Toast.LENGTH_SHORT).show()
                val deviceKey = DemoCache.maBiaoDevice?.key ?: ""
                if (!StringUtils.isEmpty(deviceKey)){
                    DemoCache.needUpgradeDeviceKey = DemoCache.maBiaoDevice!!.mac
                    DemoCache.mWaitUpgradeReboot = true
                    LogUtil.e("upgrade", "-----需要重启重连并保存的Mac---DemoCache.needUpgradeDeviceKey=${DemoCache.needUpgradeDeviceKey}")
                    SendCmd6ToSifi.getInstance().requestUpdate2BinReboot(this)
                }
            }
            2 -> {
                isRebootDeady = true
                DemoCache.mWaitUpgradeReboot = false
                LogUtil.e("upgrade", "-----升级准备就绪-")
            }
            3 -> {
                LogUtil.e("upgrade", "-----升级接收数据结束-")
                DemoCache.needUpgradeDeviceKey = null
            }
        }

    }

    override fun onUpdate2RequestDataCmd(conditionBean: UpgradeConditionBean?) {
        // The condition is kept, so a request that arrives before reboot-ready can still be read
        // later by startUpgrade2.
        mConditionBean = conditionBean
        LogUtil.e("upgrade", "---收到码表请求获取的升级数据包信息，准备发送数据-----")
        startUpgrade2()
    }

    /**
     * Nothing happens until isRebootDeady is true and a condition exists. The target size is set
     * from dataTotal before the asset image is read, and then the transfer is started.
     */
    private fun startUpgrade2(){
        if (isRebootDeady){
            mConditionBean?.let {
                ReadFileUtil.setAimSize(it.dataTotal)
                otaByteBean = ReadFileUtil.readAssetFile(this)
                SendOta2ToSifi.startUpgrade(this, mConditionBean, otaByteBean)
            }
        }
    }

    private fun displayLoadDtaNotification(){
        // Posts a high-importance notification under LoadingNotification_Id and creates its
        // channel on Android O and later.
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(NOTIFICATION_LoadData_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(true)
            manager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, NOTIFICATION_LoadData_ID)
                .setContentTitle(getString(R.string.codetable_notification))
                .setContentText(getString(R.string.receiving_code_data))
                .setSmallIcon(R.mipmap.icon_logo_smal)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.icon_logo))
                .setAutoCancel(true)
                .setNumber(999)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        manager.notify(LoadingNotification_Id, builder.build())
    }

    private fun cancelDisplayLoadDataNotify(){
        // Removes the notification with id 11; the foreground notification uses id 2 and is left
        // in place.
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(LoadingNotification_Id)
    }
    /**
     * Looks up the same service and characteristic (flag false) that observiceDataNotifity
     * subscribed to, and returns early if there is no device or service.
     */
    private fun stopNotify(){
        val maBiaoDevice = DemoCache.maBiaoDevice ?: return
        val cycleService = BleSocketUtil.getCycleService(maBiaoDevice)
        if (cycleService == null){
            return
        }
        val characteristic = BleSocketUtil.getCharateristicFromService(cycleService,false)
        BleManager.getInstance().stopNotify(maBiaoDevice, cycleService.uuid.toString(), characteristic?.uuid.toString())
    }

    override fun onDestroy() {
        LogUtil.e("============接受码表数据的Service onDestroy()================")
        // Observer removal and stopping notify happen before super.onDestroy.
        mNotifyStarted = false
        ObserverManager.getInstance().deleteObserver(this)
        stopNotify()
        super.onDestroy()
    }
    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }
    //是实现一个简单的前台服务功能代码：
    val NOTIFICATION_LoadData_ID = "com.valdetra.smartmeter.loadData"
    /**
     * Kept apart from the foreground id 2, so cancelling one leaves the other.
     */
    val LoadingNotification_Id = 11
    val NOTIFICATION_CHANNEL_ID = "com.valdetra.smartmeter"
    /**
     * The tap intent opens MainActivity with its parent stack, and FLAG_IMMUTABLE is needed on
     * recent Android versions. On Q and later the connected-device type matches the service's BLE
     * use.
     */
    private fun startForegroundWithNotification() {
        var intent = Intent(this, MainActivity::class.java)
        var builder = TaskStackBuilder.create(this)
        builder.addNextIntentWithParentStack(intent)
        val mainPenddingIntent = builder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE)
        val notification: Notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(resources.getString(R.string.text_scan_foreground_service_receive))
                .setContentIntent(mainPenddingIntent)
                .setChannelId(NOTIFICATION_CHANNEL_ID) //只在Android O之上需要渠道ID
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        Log.e("yan", "---MyForegroundService---startForeground()Notify-----------")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)//前台服务ID不能为0，如果为0，则无通知
        }else {
            startForeground(2, notification)//前台服务ID不能为0，如果为0，则无通知
        }
    }
    /**
     * Default importance with public lock-screen visibility; must run before
     * startForegroundWithNotification on Android O and later.
     */
    private fun startNotificationChannel(){
        val name = "Observer Service"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance).apply {
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        // 在设备上注册渠道 / Register the channel on the device
        val notificationManager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

}
