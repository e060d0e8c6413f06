/*
 * Shows a firmware update offer for the connected meter, downloads the firmware file and then
 * hands it to ReceiverBleDataService for transfer, tracking both phases in one wave-ball progress
 * dialog. The UploadBinResultBean from the launching intent supplies the versions, notes and
 * download link. A tap on the button or an accepted upgrade request either starts a download or,
 * once mFilePath holds a finished file, starts the upload. Download progress comes from
 * DownloadUtil callbacks, while upload progress and status changes arrive as local broadcasts
 * handled by MainProgressBroadcastReceiver. The receiver and the ObserverManager registration are
 * added in initView and removed in onDestroy.
 */
package com.valdetra.smartmeter.setting.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.clj.fastble.data.BleDevice
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.comm.Observer
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.config.LogoManufactureType
import com.valdetra.smartmeter.ota.bean.UploadBinResultBean
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi
import com.valdetra.smartmeter.service.ReceiverBleDataService
import com.valdetra.smartmeter.utils.DownloadUtil
import com.valdetra.smartmeter.utils.FileLoadUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NotifyProgressUtil
import com.valdetra.smartmeter.utils.PermissionSdkUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.window.dialog.WaveBallProDialog
import java.io.File

/**
 * Observer callbacks from ObserverManager report connection changes for the meter.
 */
class CheckNewVersionActivity : BaseActivity(), View.OnClickListener, Observer {

    lateinit var rlayoutSoftVersion: RelativeLayout
    lateinit var tvCodeName: TextView
    lateinit var tvSystemVersion: TextView
    lateinit var tvSoftwareVersion: TextView
    lateinit var imgIcon: ImageView
    lateinit var rlayoutSystemVersion: RelativeLayout
    lateinit var tvLoadingBtn: TextView
    var mBleDevice: BleDevice? = null
    /**
     * Time of the last wave-ball refresh during download, used to throttle UI updates to one per
     * 500 ms.
     */
    var mRefreshWaveBallProTime = 0L

    lateinit var tvUpdateContent: TextView

    var mWaveBallProDialog: WaveBallProDialog? = null
    /**
     * Records whether show() has already been called for the current phase; it is kept apart from
     * isShowing so show() is called only once per phase.
     */
    var waveBallProDialogDisplay = false
    /**
     * While false, the next upload progress broadcast only sets it and is otherwise dropped;
     * status 3 sets it directly.
     */
    var mShowUploadLoading: Boolean = false
    /**
     * Set once the purple upload colors have been applied; every displayWaveBallLoading call
     * clears it again.
     */
    var mSetUpgradeColor: Boolean = false

    var mUploadBinResultBean: UploadBinResultBean? = null
    /**
     * True from the start of a download until success or failure; it blocks a second download and
     * locks the button.
     */
    var isLoadingFile: Boolean = false
    /**
     * Path of the last successfully downloaded file; while set and the file still exists, taps
     * upload this file instead of downloading again.
     */
    var mFilePath: String? = null

    var mNotifyProgressUtil: NotifyProgressUtil = NotifyProgressUtil()

    override fun contentViewId(): Int = R.layout.activity_check_new_version

    override fun initView() {
        setTitleName(getString(R.string.firmware_detection))
        // The key matches the one used by start() in the companion object.
        mUploadBinResultBean = intent.getParcelableExtra("UploadBinResultBean")
        tvCodeName = findViewById(R.id.tv_check_new_version_name)
        tvSystemVersion = findViewById(R.id.tv_table_code_check_firmware_version)
        tvSoftwareVersion = findViewById(R.id.tv_table_code_check_software_version)
        tvUpdateContent = findViewById(R.id.tv_check_new_version_content)

        rlayoutSoftVersion = findViewById(R.id.rlayout_table_code_check_software_version)
        tvLoadingBtn = findViewById(R.id.tv_table_code_check_version_update_now)
        tvLoadingBtn.setOnClickListener(this)
        imgIcon = findViewById(R.id.img_table_code_set_icon)
        imgIcon.setImageResource(LogoManufactureType.getMaBiaoLogo(DemoCache.maBiaoDevice))
        rlayoutSystemVersion = findViewById(R.id.rlayout_table_code_check_system_version)
        mNotifyProgressUtil.initNotify(mContext, getString(R.string.download_now), getString(R.string.download_upload_bin))
        // Views must be bound before refreshView fills them, and the dialog is created before the
        // receiver is registered so broadcasts find it in place.
        refreshView()
        initWaveBallLoading()
        registerProgressReceiver()
        ObserverManager.getInstance().addObserver(this)
    }

    private fun refreshView() {
        // With no bean in the intent, all labels keep their layout defaults.
        mUploadBinResultBean?.let {
            val fileVersion = mUploadBinResultBean!!.fileVersion
            tvSystemVersion.text = "v${fileVersion ?: ""}"
            // The software version row is shown only when the bean carries a non-empty
            // versionCode.
            if (StringUtils.isEmpty(mUploadBinResultBean!!.versionCode)) {
                rlayoutSoftVersion.visibility = View.GONE
            } else {
                rlayoutSoftVersion.visibility = View.VISIBLE
                val versionCode = mUploadBinResultBean!!.versionCode
                tvSoftwareVersion.text = "v${versionCode ?: ""}"
            }

            // The system version row is hidden for meters that DemoCache.isDevice322 accepts.
            if (DemoCache.isDevice322(DemoCache.maBiaoDevice)) {
                rlayoutSystemVersion.visibility = View.GONE
            } else {
                rlayoutSystemVersion.visibility = View.VISIBLE
            }

            mBleDevice = DemoCache.maBiaoDevice
            tvCodeName.text = mBleDevice?.name ?: ""
            val updateContent = mUploadBinResultBean!!.updateContent
            // Turns literal backslash-n pairs in the notes into real line breaks; missing notes
            // fall back to the "non" string.
            tvUpdateContent.text = (updateContent ?: getString(R.string.non)).replace("\\n", "\n")
        }
    }

    override fun disConnected(bleDevice: BleDevice?) {
        Toast.makeText(mContext, getString(R.string.device_disconnected), Toast.LENGTH_LONG).show()
    }

    override fun addConnected(bleDevice: BleDevice?) {
        mBleDevice = DemoCache.maBiaoDevice
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_table_code_check_version_update_now -> {
                var filePath: String? = null
                // Copied to a local so the emptiness and file checks below see one value.
                if (mFilePath != null) {
                    filePath = mFilePath
                }
                when {
                    // If the path is empty, or the file was removed or is not a regular file, a
                    // fresh download is started; otherwise the user is asked before uploading.
                    StringUtils.isEmpty(filePath) || !File(filePath).exists() || !File(filePath).isFile -> {
                        updateCodeNow(false)
                    }
                    else -> askUploadNow(filePath!!, 0)
                }
            }
        }
    }

    /**
     * upgradeNoAsk is passed through to downloadFile and decides whether the finished file uploads
     * at once or after a confirmation dialog.
     */
    private fun updateCodeNow(upgradeNoAsk: Boolean) {
        // With no download link, nothing happens and the user gets no message.
        if (StringUtils.isEmpty(mUploadBinResultBean?.fileDownLink)) {
            return
        }
        XXPermissions.with(mContext).permission(PermissionSdkUtil.getWritePermission())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    setWaveBallColor(
                        R.color.waveball_color_green_in,
                        R.color.waveball_color_green_out,
                        R.color.waveball_color_green_txt,
                        R.mipmap.bg_waveball_green
                    )
                    downloadFile(mUploadBinResultBean!!.fileDownLink!!, upgradeNoAsk)
                }

                // A toast appears only when the permission is permanently denied; a plain denial
                // is silent.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        Utils.showToast(getString(R.string.need_write_external_storage_to_download_bin))
                    }
                }
            })
    }

    private fun downloadFile(url: String, upgradeNoAsk: Boolean) {
        // Guards against a second concurrent download from repeated taps or requests.
        if (isLoadingFile) {
            return
        }
        isLoadingFile = true
        LogUtil.e("http", "------开始下载--------url=$url")
        // The download runs on the download pool, and every view change in the callbacks is posted
        // with runOnUiThread.
        ThreadManager.getDownloadPool().execute {
            DownloadUtil.get().download(
                url,
                FileLoadUtil.getDownloadFilePath(mContext, url),
                object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(path: String?) {
                        LogUtil.e("http", "----下载成功，保存路径为：$path")
                        isLoadingFile = false
                        // The shared flag is true only while progress callbacks are arriving and
                        // is cleared on both success and failure.
                        DemoCache.mTransmissionFirmwareUpgrade = false
                        mFilePath = path
                        mNotifyProgressUtil.setNotifyComplete(getString(R.string.download_complete), -1)
                        runOnUiThread {
                            dismissWaveBallDialog()
                            refreshLoadingBtn()
                            when {
                                path != null -> {
                                    // true comes from the upgrade request dialog, which already
                                    // got the user's consent, so no second question is asked.
                                    if (upgradeNoAsk) {
                                        upgradeInService(path, 0)
                                    } else {
                                        askUploadNow(path, 0)
                                    }
                                }
                            }
                        }
                    }

                    override fun onDownloading(mPprogress: Int) {
                        isLoadingFile = true
                        DemoCache.mTransmissionFirmwareUpgrade = true
                        LogUtil.e("http", "----下载进度：$mPprogress")
                        mNotifyProgressUtil.setNotifyProgress(mContext.getString(R.string.download), mPprogress, 100, -1)
                        // Limits UI refreshes to one per 500 ms but always lets values of 99 or
                        // more through, so a jump from 97 to 100 within 200 ms still reaches the
                        // dialog.
                        if (System.currentTimeMillis() - mRefreshWaveBallProTime > 500 || mPprogress >= 99) {
                            mRefreshWaveBallProTime = System.currentTimeMillis()
                            runOnUiThread {
                                displayWaveBallLoading(mPprogress)
                                refreshLoadingBtn()
                            }
                        }
                    }

                    override fun onDownloadFailed(e: String?) {
                        LogUtil.e("http", "--下载出错：--$e")
                        isLoadingFile = false
                        DemoCache.mTransmissionFirmwareUpgrade = false
                        runOnUiThread {
                            dismissWaveBallDialog()
                            refreshLoadingBtn()
                            mNotifyProgressUtil.cancelDisplayLoadDataNotify()
                            Utils.showToast(getString(R.string.download_error))
                        }
                    }
                })
        }
    }

    /**
     * Keeps the button text and clickability matched to isLoadingFile; it is called after every
     * download state change.
     */
    fun refreshLoadingBtn() {
        if (isLoadingFile) {
            tvLoadingBtn.isClickable = false
            tvLoadingBtn.text = getString(R.string.downloading_in_progress)
        } else {
            tvLoadingBtn.isClickable = true
            tvLoadingBtn.text = getString(R.string.upgrade_now)
        }
    }

    /**
     * The dialog is shown once at 0 and dismissed at once, and the flag is cleared so the next
     * displayWaveBallLoading call shows it again.
     */
    private fun initWaveBallLoading() {
        mWaveBallProDialog = WaveBallProDialog(this)
        mWaveBallProDialog!!.setCancelable(false)
        displayWaveBallLoading(0)
        mWaveBallProDialog!!.dismiss()
        waveBallProDialogDisplay = false
    }

    private fun setWaveBallColor(inColor: Int, outColor: Int, txtColor: Int, bgDrawable: Int) {
        mWaveBallProDialog?.setColor(mContext, inColor, outColor, txtColor, bgDrawable)
    }

    /**
     * show() is called only on the first call after a dismiss; later calls just update progress,
     * and only while the dialog is really showing.
     */
    private fun displayWaveBallLoading(progress: Int) {
        if (mWaveBallProDialog != null && !isFinishing) {
            if (!waveBallProDialogDisplay) {
                waveBallProDialogDisplay = true
                mWaveBallProDialog!!.show()
            }

            if (mWaveBallProDialog!!.isShowing) {
                mWaveBallProDialog!!.setProgress(progress)
            }
        }
        mSetUpgradeColor = false
    }

    /**
     * Progress is reset to 0 so the next phase starts from an empty ball.
     */
    private fun dismissWaveBallDialog() {
        waveBallProDialogDisplay = false
        if (mWaveBallProDialog != null) {
            mWaveBallProDialog!!.dismiss()
            mWaveBallProDialog!!.setProgress(0)
        }
    }

    private fun askUploadNow(path: String, count: Int) {
        // When the activity is finishing, no confirmation dialog is built.
        if (isFinishing) {
            return
        }
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.is_update_to_codetable_now))
            .setPositiveButton(getString(R.string.sure)) { di, _ ->
                upgradeInService(path, count)
                di.dismiss()
            }.setNegativeButton(getString(R.string.cancel)) { di, _ ->
                di?.dismiss()
            }.show()
    }

    /**
     * Starts ReceiverBleDataService with the file path and count as extras; every caller in this
     * class passes 0 for the count.
     */
    fun upgradeInService(path: String, count: Int) {
        val intent = Intent(mContext, ReceiverBleDataService::class.java)
        intent.putExtra("UploadFile", path)
        intent.putExtra("UploadFileSize", count)
        startService(intent)
    }

    var upgradeDialog: Dialog? = null

    /**
     * Reached from upgrade status 1; if an earlier upgrade request dialog is still showing, no
     * second one is stacked.
     */
    private fun showUpgradeDialog() {
        if (null != upgradeDialog) {
            if (upgradeDialog!!.isShowing) {
                return
            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.update_tips)).setMessage(getString(R.string.receive_update_request))
            .setPositiveButton(getString(R.string.yes)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                LogUtil.d("----收到通知-开始发送升级命令-----")
                // Sends request-status 1 before the upgrade; the exit path at status 2 sends 0.
                SendCallMsgToSifi.getInstance().sendReqStatusCmdToMcu(this@CheckNewVersionActivity, 1)
                var filePath: String? = null
                if (mFilePath != null) {
                    filePath = mFilePath
                }
                when {
                    // This is the same file check as onClick, but consent is already given, so
                    // downloading passes true and a ready file uploads straight away.
                    StringUtils.isEmpty(filePath) || !File(filePath).exists() || !File(filePath).isFile -> {
                        updateCodeNow(true)
                    }
                    else -> upgradeInService(filePath!!, 0)
                }
            }.setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
        upgradeDialog = builder.create()
        upgradeDialog!!.show()
    }

    var upgradeExitDialog: Dialog? = null
    /**
     * isExit is true only for status 2, where tapping yes also closes the activity; the error
     * statuses leave it open.
     */
    private fun showUpgradeExitDialog(tipContent: String, isExit: Boolean) {
        if (null != upgradeExitDialog) {
            if (upgradeExitDialog!!.isShowing) {
                return
            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.update_tips)).setMessage(tipContent)
            .setPositiveButton(getString(R.string.yes)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                if (isExit) {
                    finish()
                }
            }
        upgradeExitDialog = builder.create()
        upgradeExitDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops both registrations made in initView, so this activity no longer gets connection
        // callbacks or broadcasts.
        ObserverManager.getInstance().deleteObserver(this)
        unRegisterProgressReceiver()
    }

    /**
     * Created with the activity, so one instance is both registered and unregistered.
     */
    var mProgressReceiver = MainProgressBroadcastReceiver()

    private fun registerProgressReceiver() {
        val filter = IntentFilter("com.valdetra.smartmeter.uploadBinFileProgress")
        filter.addAction("com.valdetra.smartmeter.dismissUploadBinFileProgress")
        filter.addAction("com.valdetra.smartmeter.ReadHardwaveData")
        filter.addAction("com.valdetra.smartmeter.RequestData")
        filter.addAction("com.valdetra.smartmeter.RequestDataTest")
        filter.addAction("com.valdetra.smartmeter.UpgradeMcuStatus")
        registerNewReceiver(mProgressReceiver, filter)
    }

    private fun registerNewReceiver(mReceiver: BroadcastReceiver?, intentFilter: IntentFilter?) {
        // From API 33 the flag overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, intentFilter)
        }
    }

    private fun unRegisterProgressReceiver() {
        if (mProgressReceiver != null) {
            unregisterReceiver(mProgressReceiver)
        }
    }

    /**
     * Inner class, so it reads and changes the activity's dialog state and flags directly.
     */
    inner class MainProgressBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            if (intent.action == "com.valdetra.smartmeter.uploadBinFileProgress") {
                // Missing extras default to -1, which the check below rejects, so malformed
                // broadcasts are ignored.
                val totalSum = intent.getIntExtra("TotalBinSum", -1)
                val progress = intent.getIntExtra("ProgressBin", -1)
                LogUtil.d("YanMCU", "-----升级页面收到广播：----progress=$progress==--------totalSum=$totalSum")
                if (progress >= 0 && totalSum > 0) {
                    // On meters that isDevice322Upgrade332 accepts, purple is applied again after
                    // every display, since displayWaveBallLoading clears mSetUpgradeColor; other
                    // meters switch to purple only at progress 0 or 1.
                    if (DemoCache.isDevice322Upgrade332(mBleDevice) && !mSetUpgradeColor) {
                        mSetUpgradeColor = true
                        setWaveBallColor(
                            R.color.waveball_color_purple_in,
                            R.color.waveball_color_purple_out,
                            R.color.waveball_color_purple_txt,
                            R.mipmap.bg_waveball_purple
                        )
                    } else {
                        if (progress == 0 || progress == 1) {
                            mSetUpgradeColor = true
                            setWaveBallColor(
                                R.color.waveball_color_purple_in,
                                R.color.waveball_color_purple_out,
                                R.color.waveball_color_purple_txt,
                                R.mipmap.bg_waveball_purple
                            )
                        }
                    }

                    // Percentage shown in the wave ball, offset by 2 and capped at 100
                    var percent = 100
                    // For example, progress 49 of totalSum 100 gives 49 + 2 = 51, while 99 of 100
                    // gives 101, so percent stays at 100.
                    val calculated = (progress.toFloat() / totalSum * 100).toInt() + 2
                    if (calculated <= 100) {
                        percent = calculated
                    }
                    LogUtil.e("===totalSum=$totalSum====progress=$progress===百分比=$percent")

                    // The first valid progress broadcast of a session only arms the display unless
                    // status 3 has already done so.
                    if (!mShowUploadLoading) {
                        mShowUploadLoading = true
                        return
                    }
                    displayWaveBallLoading(percent)
                }
            } else if (intent.action == "com.valdetra.smartmeter.dismissUploadBinFileProgress") {
                dismissWaveBallDialog()
            } else if (intent.action == "com.valdetra.smartmeter.UpgradeMcuStatus") {
                // A missing status defaults to 0, which matches no branch and is ignored.
                val status = intent.getIntExtra("UpgradeMcuStatus", 0)
                showLog("--------收到广播状态：$status")
                when (status) {
                    1 -> {//收到升级广播，展示升级弹框dialog
                        showUpgradeDialog()
                    }
                    3 -> {//展示升级中
                        mShowUploadLoading = true
                        displayWaveBallLoading(0)
                    }
                    2 -> {//退出
                        val receiverExitUpgrade = getString(R.string.receiver_exit_upgrade)
                        // The exit dialog is shown before the wave ball is dismissed, and the MCU
                        // then gets request-status 0.
                        showUpgradeExitDialog(receiverExitUpgrade, true)
                        dismissWaveBallDialog()
                        LogUtil.d("----收到通知-开始发送退出升级命令-----")
                        SendCallMsgToSifi.getInstance().sendReqStatusCmdToMcu(mContext, 0)
                    }
                    17 -> {//自定义信息错误
                        // For the error statuses, the fixed English text is shown and the activity
                        // stays open.
                        showUpgradeExitDialog("Custom Info Error", false)
                        dismissWaveBallDialog()
                    }
                    18 -> {//固件尺寸太大
                        showUpgradeExitDialog("File Too Large Error", false)
                        dismissWaveBallDialog()
                    }
                    19 -> {//其他
                        showUpgradeExitDialog("Update Other Error", false)
                        dismissWaveBallDialog()
                    }
                }
            }
        }
    }

    private fun showLog(content: String) {
        LogUtil.d(content)
    }

    companion object {
        /**
         * Passes the bean as a Parcelable under the key that initView reads back.
         */
        fun start(context: Context, uploadBinResultBean: UploadBinResultBean) {
            val intent = Intent(context, CheckNewVersionActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("UploadBinResultBean", uploadBinResultBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
