/*
 * Shows a list of records that a connected BLE device reports and lets the user download one entry
 * or clear them all. initView sends a directory request and arms a single 5 s retry. The reply
 * comes back through LocalBroadcastManager: records and busy/reading status arrive at
 * D322ReceiverDataBroadcastReceiver, which cancels the retry, drops duplicates into mRecords and
 * refreshes the adapter. Tapping an unsaved entry sends a per-record request and sets
 * mDownLoadRecordStatus. ProgressBroadcastReceiver then drives the wave ball dialog, clears that
 * flag when told the transfer has ended and re-checks which records are saved locally.
 */
package com.valdetra.smartmeter.data.ui

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.comm.Observer
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.data.impl.OnRidingRecordClickHandler
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.protocol.socket.ParserCmdExcueUtil
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.setting.adapter.MangeRecordAdapter
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel
import com.valdetra.smartmeter.window.dialog.WaveBallProDialog

class D322ReqRecordListActivity : BaseActivity(), Observer {


    /**
     * The lateinit views are assigned in initView and findView, so reading any of them before
     * initView runs throws UninitializedPropertyAccessException.
     */
    lateinit  var recyclerView: RecyclerView
    lateinit  var tvLoading: TextView
    lateinit  var tvDirSum: TextView
    lateinit  var tvSubTitle: TextView
    lateinit  var tvLoss: TextView
    lateinit  var tvLossCirCn: TextView
    lateinit  var tvMaxNo: TextView
    lateinit  var tvMaxCircleNo: TextView

    private var appUnitViewModel: UnitAppViewModel? = null

    val adapter = MangeRecordAdapter(1)
    /**
     * The shared list of accepted records. It is passed to the adapter on every change, cleared by
     * askClearRecord and kept free of duplicates by checkCycleRecord.
     */
    var mRecords: ArrayList<CycleRecordListBean> = ArrayList<CycleRecordListBean>()
    /**
     * Main-thread handler for the directory retry and the short delayed tasks; the loading
     * animation uses mHandler instead.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the retry from the latest requestRecordDir call, so that is the only one
     * removeCallbacks can cancel.
     */
    private var runnable: Runnable? = null


    /**
     * The number of dots the loading animation draws next. It starts at -1, so the first tick
     * draws none and the count then cycles 0, 1, 2.
     */
    var mLoadingCount = -1
    var mBusyDialog: AlertDialog? = null
    /**
     * Set when a record download is requested and cleared only by the dismissProgressTransmission
     * broadcast; while it is true, further taps are refused.
     */
    var mDownLoadRecordStatus = false
    var mWaveBallProDialog: WaveBallProDialog? = null
    /**
     * Tracks whether the wave ball dialog was shown in the current transfer, so show() is called
     * once per transfer and not on every progress update.
     */
    var waveBallProDialogDisplay = false
    /**
     * Counts every record broadcast, including ones with a null or duplicate bean; it is only
     * logged.
     */
    var mReceiverCount = 0

    companion object {
        /**
         * Builds a plain Intent with no extras; the screen loads its own data once it is open.
         */
        fun start(context: Context) {
            val starter = Intent(context, D322ReqRecordListActivity::class.java)
            context.startActivity(starter)

        }
    }


    override fun contentViewId(): Int {
        return R.layout.activity_mcu_req_record_list
    }

    override fun initView() {
        setTitleName(getString(R.string.request_list))
        // tvSubTitle must be found here, before setListener attaches the clear-records click
        // handler to it.
        tvSubTitle =  findViewById<View>(R.id.title_sub_name) as TextView
        tvSubTitle.text = getString(R.string.clear_records)
        appUnitViewModel = (application as App).getAppUnitViewModel()
        findView()
        appUnitViewModel?.let {
            adapter.setAppUnitViewModelInternal(it)
            it.mUnitForImperial.observeForever {
            }
        }

        // Both receivers are registered before requestRecordDir sends anything, so a reply that
        // comes back quickly is not missed.
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        setListener()
        registerLocalBroadcast()
        registerProgressReceiver()
        initWaveBallLoading()
        requestRecordDir()
    }


    /**
     * On disconnect the pending retry is cancelled first, so it cannot fire a request for a screen
     * that is closing.
     */
    override fun disConnected(bleDevice: BleDevice?) {
        runnable?.let {
            handler.removeCallbacks(it)
        }
        finish()
    }

    override fun addConnected(bleDevice: BleDevice?) {
        // Only a device that DemoCache.isMaBiaoDevice accepts triggers a new directory request;
        // other connections are ignored.
        if (DemoCache.isMaBiaoDevice(bleDevice)) {
            requestRecordDir()
        }
    }

    /**
     * Sends the request with argument 2 at once and posts the same request again after 5000 ms.
     * The record broadcast, status 1, disconnect and onDestroy cancel that retry. Because each
     * call replaces runnable, only the newest retry stays reachable.
     */
    private fun requestRecordDir() {
        LogUtil.d(DemoCache.TAGD322, "--开始发送指令请求目录---")
        SendCallMsgToSifi.getInstance()
            .sendD322RequestDir(mContext, 2, "目录界面请求数据")
        runnable = Runnable {
            LogUtil.d(DemoCache.TAGD322, "--开始发送指令请求目录---")
            SendCallMsgToSifi.getInstance()
                .sendD322RequestDir(mContext, 2, "目录界面请求数据Again")
        }
        runnable?.let {
            handler.postDelayed(it, 5000L)
        }
    }


    private fun setListener() {
        ObserverManager.getInstance().addObserver(this)
        adapter.setOnRidingRecordClickListener(object : OnRidingRecordClickHandler {
            // Taps are refused in order: first for already saved entries, then while another
            // download is running. Only then is a request sent and the busy flag raised.
            override fun onRecordItemClick(recordListBean: CycleRecordListBean, position: Int) {
                LogUtil.d(
                    DemoCache.TAGD322, "获取第" + position + " 条数据的详情  该记录的DateTime" + recordListBean.dateTime
                )
                if (recordListBean.isSavedFile) {
                    Toast.makeText(
                        mContext, getString(R.string.dir_aleary_downloaded),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@onRecordItemClick
                }
                if (mDownLoadRecordStatus) {
                    Toast.makeText(
                        mContext, getString(R.string.downloading_please_wait),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@onRecordItemClick
                }
                // A bean without a serial number falls back to the list index. Example: serialNo
                // -1 at position 3 requests record 3; serialNo 7 at any position requests 7.
                val recoNo = if (recordListBean.serialNo >= 0) recordListBean.serialNo else position
                mDownLoadRecordStatus = true
                SendCallMsgToSifi.getInstance().sendD322RequestDirWidthCount(mContext, recoNo)
            }
        })
        tvSubTitle.setOnClickListener {
            askClearRecord()
        }
    }

    private fun registerLocalBroadcast() {
        val intentFilter = IntentFilter()
        // Both actions are handled by mD322ReceiverDataBroadcastReceiver, which tells them apart
        // by the action string.
        intentFilter.addAction("com.valdetra.smartmeter.D322RecordListAction")
        intentFilter.addAction("com.valdetra.smartmeter.D322ReceiveStatusAction")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mD322ReceiverDataBroadcastReceiver, intentFilter)
    }

    /**
     * Undoes every registration and pending task from initView: observer, both receivers, the
     * retry and the loading animation messages.
     */
    override fun onDestroy() {
        super.onDestroy()
        ObserverManager.getInstance().deleteObserver(this)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(mD322ReceiverDataBroadcastReceiver)
        unRegisterProgressReceiver()
        runnable?.let {
            handler.removeCallbacks(it)
        }
        mHandler.removeMessages(0)
    }

    /**
     * Builds the busy dialog once and reuses it, showing it again only if it is hidden. Its only
     * button also finishes the activity, so a busy device ends this screen.
     */
    private fun busyTipDialog() {
        if (isFinishing) return
        if (mBusyDialog == null) {
            mBusyDialog =
                    AlertDialog.Builder(this).setMessage(getString(R.string.str_request_dir_busy))
                    .setPositiveButton(
                        getString(R.string.i_knows),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                                finish()
                            }
                        }).setCancelable(false).show()
        } else {
            if (mBusyDialog!!.isShowing) return
            mBusyDialog!!.show()
        }
    }

    private fun askClearRecord() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.cleaar_d322_record_tip))
            .setPositiveButton(
                getString(R.string.ok)
            ) { di, which ->
                di?.dismiss()
                SendCallMsgToSifi.getInstance()
                    .sendD322RequestDir(
                        mContext,
                        3, "弹框询问是否清除骑行记录"
                    )
                // The local list is emptied right away, without waiting for the device to confirm
                // the clear, and the total is recomputed from the adapter.
                mRecords.clear()
                adapter.update(mRecords)
                refreshDirTotal()
                // The clear command (type 3) goes first. After a 500 ms gap the directory is
                // requested again, which also re-arms the 5 s retry.
                handler.postDelayed({
                    requestRecordDir()
                }, 500L)
            }.setNegativeButton(
                getString(R.string.cancel)
            ) { dif, _ ->
                dif.dismiss()
            }.setCancelable(true).show()
    }


    /**
     * Redraws the loading text every 200 ms by rebuilding it from the base string plus
     * mLoadingCount dots. It keeps rescheduling itself until a removeMessages(0) call stops it.
     */
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            tvLoading.text = getString(R.string.preparing_d322_record_dir_)
            for (i in 0 until mLoadingCount) {
                tvLoading.text = "${tvLoading.text.toString()}. "
            }
            // Wraps the count back to 0 after 2, so the text shows zero, one and then two dots in
            // turn.
            if (mLoadingCount >= 2) mLoadingCount = 0 else mLoadingCount++
            this.sendEmptyMessageDelayed(0, 200)
        }
    }

    /**
     * The same instance is used to register and to unregister, which LocalBroadcastManager needs
     * to match the receiver.
     */
    private var mD322ReceiverDataBroadcastReceiver = D322ReceiverDataBroadcastReceiver()

    inner class D322ReceiverDataBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let { action ->
                if ("com.valdetra.smartmeter.D322RecordListAction" == action) {
                    // Any record broadcast, even one with a null or duplicate bean, counts as a
                    // reply: it cancels the retry, hides the loading text and stops the animation.
                    mReceiverCount++
                    val listBean: CycleRecordListBean? =
                            intent.getParcelableExtra<CycleRecordListBean>("CycleRecordListBean")
                    LogUtil.d(
                        DemoCache.TAGD322,
                        "收到一个目录数据  (listBean != null)=" + (listBean != null) + "   这边收到的目录总数：" + mReceiverCount
                    )
                    runnable?.let {
                        handler.removeCallbacks(it)
                    }
                    listBean?.let {
                        if (checkCycleRecord(it)) {
                            mRecords.add(it)
                            adapter.update(mRecords)
                            refreshDirTotal()
                        }
                    }
                    if (tvLoading.visibility == View.VISIBLE) {
                        tvLoading.visibility = View.GONE
                    }
                    mHandler.removeMessages(0)
                } else if ("com.valdetra.smartmeter.D322ReceiveStatusAction" == action) {
                    val receiveType =
                        intent.getIntExtra("D322ReceiveType", -1)
                    val receiveStatus =
                        intent.getIntExtra("D322ReceiveStatus", -1)
                    LogUtil.d(DemoCache.TAGD322, "------收到繁忙状态-------receiveStatus=$receiveStatus")
                    when (receiveStatus) {
                        // device busy
                        1 -> {
                            runnable?.let {
                                handler.removeCallbacks(it)
                            }
                            busyTipDialog()
                        }

                        // device reading the directory
                        2 -> {
                            // The loading text is shown only while the list is still empty, so a
                            // later status 2 does not cover records already shown. The animation
                            // is restarted from a clean queue so that two loops never run at once.
                            if (mRecords.isEmpty()) {
                                tvLoading.visibility = View.VISIBLE
                            }
                            mHandler.removeMessages(0)
                            mHandler.sendEmptyMessage(0)
                        }
                    }
                }
            }

        }
    }

    /**
     * Two beans count as the same record only when both dateTime and serialNo match. A bean that
     * shares only one of them is still added.
     */
    private fun checkCycleRecord(listBean: CycleRecordListBean?): Boolean {
        if (listBean == null) return false
        mRecords.forEach {
            if (listBean.dateTime == it.dateTime && listBean.serialNo == it.serialNo) {
                LogUtil.d(
                    DemoCache.TAGD322,
                    "---列表中：是否有时间重复--bean.serialNo=" + it.serialNo + "  bean!!.dateTime=" + it.dateTime + "  listBean.dateTime" + listBean.dateTime + "  listBean.serialNo=" + listBean.serialNo
                )
                return false
            }
        }
        LogUtil.d(DemoCache.TAGD322, "----可以加入到列表展示中------")
        return true
    }


    var mProgressReceiver: ProgressBroadcastReceiver = ProgressBroadcastReceiver()

    inner class ProgressBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null)
                return
            if ("com.valdetra.smartmeter.startProgressTransmission" == intent.action) {
                var totalSum = intent.getIntExtra("TotalSum", -1)
                var progress = intent.getIntExtra("Progress", -1)
                LogUtil.e(
                    DemoCache.TAGD322,
                    "---11--收到进度条--totalSum=" + totalSum + "--progress=" + progress + "-"
                )
                // Computes the percent from float division and clamps it at 100. Example: progress
                // 30 of totalSum 120 gives 25. A missing extra (-1) or a zero total is skipped,
                // which also avoids dividing by zero.
                if (progress >= 0 && totalSum > 0) {
                    var percent = ((progress.toFloat() / totalSum.toFloat()) * 100).toInt()
                    LogUtil.e(
                        DemoCache.TAGD322,
                        "===totalSum=" + totalSum + "====progress=" + progress + "===百分比=" + percent
                    )
                    if (percent > 100) percent = 100
                    displayWaveBallLoading(percent)
                }
            } else if ("com.valdetra.smartmeter.dismissProgressTransmission" == intent.action) {
                    // Clears the download flag, so taps are accepted again, and hides the dialog.
                    // After 500 ms the saved state of every record is checked again.
                    mDownLoadRecordStatus = false
                    dismissWaveBallDialog()
                LogUtil.e(DemoCache.TAGD322, "--11---数据--接收完成-----")
                handler.postDelayed({
                    refreshRecordsSavedStatus()
                }, 500)
            } else if ("com.valdetra.smartmeter.CheckLossData" == intent.action) {
                // Missing extras default to 0, so the labels show 0 rather than staying stale.
                var receiverCn = intent.getIntExtra("ReceiverRecordCn", 0)
                var receiverCircleCn = intent.getIntExtra("ReceiverCircleCn", 0)
                tvLoss.text = "总数量："+receiverCn
                tvLossCirCn.text = "计圈总数量："+receiverCircleCn

                var maxRecordNo = intent.getIntExtra("MaxRecordNo", 0)
                var maxCircleNo = intent.getIntExtra("MaxCircleNo", 0)
                tvMaxNo.text = "最大序号："+maxRecordNo
                tvMaxCircleNo.text = "最大序号："+maxCircleNo
            }
        }
    }

    private fun registerProgressReceiver() {
        val intentFilter = IntentFilter("com.valdetra.smartmeter.startProgressTransmission")
        intentFilter.addAction("com.valdetra.smartmeter.dismissProgressTransmission")
        intentFilter.addAction("com.valdetra.smartmeter.CheckLossData")
        // Registers through registerNewReceiver because this receiver uses the context-wide
        // registerReceiver and not LocalBroadcastManager.
        registerNewReceiver(
            mProgressReceiver,  intentFilter
        )
    }
    /** 反注冊ProgressReceiver  */
    private fun unRegisterProgressReceiver() {
        // mProgressReceiver is never null here, so the unregister always runs. It must stay paired
        // with the registration made in initView.
        mProgressReceiver?.let {
            unregisterReceiver(it)
        }

    }

    /**
     * 刷新是否已保存到本地状态
     */
    private fun refreshRecordsSavedStatus() {

        // Each record's saved flag is looked up by its dateTime alone. The whole list is then
        // redrawn, because any number of rows may have changed.
        mRecords.forEach {
            it.isSavedFile = ParserCmdExcueUtil.hadSavedRecordOrNo(it.dateTime)
        }
        adapter.notifyDataSetChanged()
        refreshDirTotal()
    }

    private fun refreshDirTotal() {
        // The count shown is the adapter's item count, so it matches what the RecyclerView
        // displays.
        tvDirSum.text =  adapter.getItemCount().toString()
    }



    /**
     * 初始化水球进度条加载动画
     */
    private fun initWaveBallLoading() {
        // The dialog is shown once at 0 and then dismissed at once. The flag is reset so the first
        // real progress update shows it again.
        mWaveBallProDialog = WaveBallProDialog(this)
        displayWaveBallLoading(0)
        mWaveBallProDialog!!.dismiss()
        waveBallProDialogDisplay = false
    }

    /**
     * 显示水球进度条
     * @param progress
     */
    private fun displayWaveBallLoading(progress: Int) {
        // Does nothing when there is no dialog or the activity is finishing. If the dialog is not
        // showing, for example after the user dismissed it, the progress value is dropped.
        if (mWaveBallProDialog == null) return
        if (isFinishing) return
        if (!waveBallProDialogDisplay) {
            waveBallProDialogDisplay = true
            mWaveBallProDialog!!.show()
        }
        if (!mWaveBallProDialog!!.isShowing) return
        mWaveBallProDialog!!.setProgress(progress)
    }

    /**
     * 隐藏进度条弹框
     */
    private fun dismissWaveBallDialog() {
        // The flag is reset before dismissing so the next transfer shows the dialog again.
        // Progress goes back to 0 so it does not start at the old value.
        waveBallProDialogDisplay = false
        if (mWaveBallProDialog != null) {
            mWaveBallProDialog!!.dismiss()
            mWaveBallProDialog!!.setProgress(0)
        }
    }

    private fun registerNewReceiver(
        mReceiver: BroadcastReceiver, intentFilter : IntentFilter
    ) {
        // On API 34 and higher a flags argument is passed, because these versions expect one when
        // a receiver is registered at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mReceiver,  intentFilter, 2)
        } else {
            registerReceiver(mReceiver,intentFilter)
        }
    }

    private fun findView() {
        // Only the view ids are bound here; initView wires them to the adapter and listeners
        // afterwards.
        recyclerView = findViewById( R.id.recyclerview_mcu_req_records)
        tvLoading = findViewById( R.id.tv_d322_requ_records_loading)
        tvDirSum  = findViewById(R.id.tv_d322_request_dir_sum)
        tvLoss  = findViewById(R.id.tv_d322_requ_records_loss)
        tvLossCirCn  = findViewById(R.id.tv_d322_requ_circle_loss)
        tvMaxNo  = findViewById(R.id.tv_d322_requ_records_loss_max)
        tvMaxCircleNo = findViewById(R.id.tv_d322_requ_circle_loss_max)
    }

}
