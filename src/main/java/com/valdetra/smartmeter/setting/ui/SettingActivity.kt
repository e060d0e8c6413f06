/*
 * Shows the settings screen: each settings row is wired to a click handler, the combined size of
 * two cache folders is shown, a unit label follows the shared unit view model, and the server is
 * asked for the latest app build. On start, initView fills the views and calls checkAppVersion.
 * The model answers through onLoadUploadData, which stores the response in mUploadBinBean and
 * shows a badge when a newer downloadable build exists. Tapping the version row reruns that check
 * and also prompts to open the download link. Clearing the cache deletes a folder on a worker
 * thread, then recomputes the size and posts the text back to the UI thread.
 */
package com.valdetra.smartmeter.setting.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.okhttp.impl.RequestUploadDataView
import com.valdetra.smartmeter.okhttp.model.RequestUploadBinModel
import com.valdetra.smartmeter.ota.bean.UploadBinBean
import com.valdetra.smartmeter.utils.DataCleanManager
import com.valdetra.smartmeter.utils.DeviceUtil
import com.valdetra.smartmeter.utils.FileUtil
import com.valdetra.smartmeter.utils.PackageInfoUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel
import java.io.File

class SettingActivity : BaseActivity(),View.OnClickListener , RequestUploadDataView{
    /**
     * The model is built with this activity as its RequestUploadDataView, so its callbacks such as
     * onLoadUploadData arrive here.
     */
    var mRequestUploadModel = RequestUploadBinModel(this)
    lateinit var tvCache: TextView
    lateinit var tvVersion: TextView
    lateinit var imgVersionTip: ImageView
    /**
     * Last update response. It stays null until onLoadUploadData runs, and checkUpdadteAppVersion
     * returns at once while it is null, so tapping the version row before the response arrives
     * does nothing.
     */
    var mUploadBinBean: UploadBinBean?=null
    companion object {
        fun start(context: Context){
            var intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * The view model is held by the App instance rather than this activity, so its unit value
     * outlives this screen.
     */
    private val appUnitViewModel: UnitAppViewModel by lazy {
        (application as App).appUnitViewModel
    }
    override fun contentViewId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        setTitleName(getString(R.string.settings))
        tvCache = findViewById(R.id.tv_setting_cache_size)
        tvVersion = findViewById(R.id.tv_setting_version)
        imgVersionTip = findViewById(R.id.img_setting_version_news)
        findViewById<View>(R.id.rlayout_setting_msg).setOnClickListener(this)//消息
        findViewById<View>(R.id.rlayout_setting_cache).setOnClickListener(this)//清除缓存
        findViewById<View>(R.id.rlayout_setting_user).setOnClickListener(this)//用户协议
        findViewById<View>(R.id.rlayout_setting_private).setOnClickListener(this)//法律政策
        findViewById<View>(R.id.rlayout_setting_msg_notify).setOnClickListener(this) //消息通知
        findViewById<RelativeLayout>(R.id.rlayout_setting_version).setOnClickListener(this)//更新版本
        findViewById<View>(R.id.rlayout_setting_unit).setOnClickListener(this)//单位
        initCacheData()
        tvVersion.text = "V " + DeviceUtil.getVersionName(this)

        // false selects the metric label and true the imperial label. The label follows every
        // later change to mUnitForImperial.
        appUnitViewModel.mUnitForImperial.observe(this) {
            Log.d("YanH", "====SettingActivity===监听到改变========value=$it")
            if(!it){
                findViewById<TextView?>(R.id.tv_setting_unit_value)?.text = getString(R.string.metric_system)
            }else{
                findViewById<TextView?>(R.id.tv_setting_unit_value)?.text = getString(R.string.imperial_system)
            }
        }
        // Runs after the views are bound, because the response path writes to imgVersionTip.
        checkAppVersion()
    }

    /**
     * Sums the sizes of two folders, skipping any folder whose path is empty, so with both paths
     * empty the label shows the formatted size of 0. It is called on the main thread from initView
     * and on a worker thread from clearCahce; runOnUiThread keeps the TextView write on the UI
     * thread in both cases.
     */
    private fun initCacheData() {
        var xmlPath = FileUtil.getSaveXmlPathWidthSizeClear(this)
        var cacheLength = 0L
        if (!StringUtils.isEmpty(xmlPath)){
            cacheLength = DataCleanManager.getFolderSize(File(xmlPath))
        }
        xmlPath = FileUtil.getSaveRouteXmlDataPathWidthSizeClear(this)
        if (!StringUtils.isEmpty(xmlPath)){
            cacheLength += DataCleanManager.getFolderSize(File(xmlPath))
        }
        runOnUiThread {
            tvCache.text = DataCleanManager.getFormatSize(cacheLength)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.rlayout_setting_cache->{
                //清除app缓存
                clearCahce()
            }
            R.id.rlayout_setting_user->{
                WebDetailActivity.start(mContext,getString(R.string.user_agreement) ,"http://www.vendor.example/agreement.html")
            }
            R.id.rlayout_setting_private->{
                WebDetailActivity.start(mContext,getString(R.string.private_agreement) ,"http://www.vendor.example/test.html")
            }
            R.id.rlayout_setting_msg_notify->{
                mContext?.let { MsgNotifySetActivity.start(it) }
            }
            R.id.rlayout_setting_version->{
                checkUpdadteAppVersion(true)
            }
            R.id.rlayout_setting_unit -> {
                UnitSelectActivity.start(this)
            }
        }
    }
    /**
     * 检测app版本
     * */
    private fun checkAppVersion() {
        val versionCode = PackageInfoUtil.getPackageVersionCode(this)
        // A version code of 0 or less sends no request, so mUploadBinBean stays null and no badge
        // ever appears.
        if (versionCode > 0) {
            val devicId = ""
            mRequestUploadModel.requestAppUploadData(versionCode.toString(), devicId)
        }
    }
    override fun onStartLoad() {
    }

    override fun onLoadComplete() {
    }

    override fun onLoadUploadData(uploadBinBean: UploadBinBean) {
        mUploadBinBean = uploadBinBean
        checkUpdadteAppVersion(false)
    }
    //检查app升级
    private fun checkUpdadteAppVersion(isUpdateNow : Boolean) {
        // isUpdateNow is true only from a tap on the version row, which also opens the update
        // prompt. From the load callback it is false, so that path can only show the badge.
        if(mUploadBinBean == null){
            return
        }
        runOnUiThread {
            var result = mUploadBinBean!!.result
            if(result != null && result.size > 0 ){
                var uploadBinResultBean = result[0]
                if(uploadBinResultBean != null){
                    var currentVersion = PackageInfoUtil.getPackageVersionCode(this)
                    // If parsing throws, this stays at -1.0 and any version code of 0 or more is
                    // >= it, so no update is offered. A null fileVersion parses "0.0" and gives
                    // the same result. Example: currentVersion 12 with fileVersion "13" gives 12 <
                    // 13.0, so a link starting with "http" shows the badge.
                    var serverVersion : Double = -1.0
                    try{
                        serverVersion = StringUtils.stringToDouble(uploadBinResultBean!!.fileVersion?:"0.0")
                    }catch (e : Exception){

                    }
                    // This branch is empty, so a current build or an unknown local version (-1)
                    // leaves the badge as it is. A link that is empty or does not start with
                    // "http" has the same effect.
                    if((currentVersion == -1) || (currentVersion >= serverVersion)){

                    }else if(!StringUtils.isEmpty(uploadBinResultBean!!.fileDownLink) && uploadBinResultBean!!.fileDownLink!!.startsWith("http")){
                        imgVersionTip.visibility = View.VISIBLE
                        if(isUpdateNow){
                            updateAppVersion(uploadBinResultBean!!.fileDownLink!!)
                        }
                    }
                }
            }
        }

    }
    //App升级
    private fun updateAppVersion(linkUrl: String) {
        runOnUiThread {

            // Cancel only dismisses the dialog. Update now dismisses it first and then hands the
            // link to any app that can view it.
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.update))
                .setMessage(getString(R.string.detected_new_version_want_to_update))
                .setNegativeButton(getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, which -> dialog?.dismiss() })
                .setPositiveButton(getString(R.string.update_now)) { dialog, _ ->
                    run {
                        dialog?.dismiss()
                        // The catch keeps the activity running when no app can handle the link,
                        // for example when ActivityNotFoundException is thrown. The dialog has
                        // already been dismissed by then.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(linkUrl)
                            startActivity(intent)
                        } catch (e: java.lang.Exception) {

                        }
                    }
                }
                .show()
        }
    }

    private fun deleteFileDir() {
        val path = FileUtil.getSaveXmlPathWidthSizeClear(this)
        DataCleanManager.deleteFolderFile(path,true)
    }

    private fun clearCahce() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(mContext)
            .setTitle(getString(R.string.ask_sure_to_clear_cache))
            .setPositiveButton(
                getString(R.string.ok)
            ) { dialog, _ ->
                dialog.dismiss()
                // The deletion and the folder scan run off the main thread. initCacheData runs
                // after deleteFileDir, so the label shows the size left after deletion.
                Thread {
                    deleteFileDir()
                    initCacheData();
                }.start()

            }
            .setNegativeButton(getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.create().show()
    }
}
