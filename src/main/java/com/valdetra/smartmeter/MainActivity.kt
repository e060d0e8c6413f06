/*
 * Hosts the app's four bottom-tab screens in one container and switches between them by hiding
 * every visible fragment, then adding or showing the chosen one under a tag equal to its class
 * simple name, so it can be found again after recreation. At start it parses the recorded-data
 * directory on a background pool and publishes the sorted list to MainViewModel and DemoCache. It
 * parses that directory again whenever an end-of-transmission or delete-file broadcast arrives. A
 * second receiver, registered only between onResume and onPause, turns transfer-progress
 * broadcasts into a percentage shown in a wave-ball dialog. It also opens shared files, asks to
 * become the default SMS app, requests update info until a result has been handled, and forwards
 * BLE connection events to the home fragment.
 */
package com.valdetra.smartmeter

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.base.BaseBleActivity
import com.valdetra.smartmeter.base.BaseFragment
import com.valdetra.smartmeter.comm.Observer
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.data.ui.ParserGpxFileActivity
import com.valdetra.smartmeter.data.ui.fragment.DataCalendarFragment
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.equipment.ui.fragment.EquipmentFragment
import com.valdetra.smartmeter.home.ui.fragment.HomeFragment
import com.valdetra.smartmeter.okhttp.impl.RequestUploadDataView
import com.valdetra.smartmeter.okhttp.model.RequestUploadBinModel
import com.valdetra.smartmeter.ota.bean.UploadBinBean
import com.valdetra.smartmeter.ota.bean.UploadBinResultBean
import com.valdetra.smartmeter.preference.PreferencesOtherInfo
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.service.BleConnect.BleConManagerUtil
import com.valdetra.smartmeter.setting.ui.fragment.SettingFragment
import com.valdetra.smartmeter.utils.BlePermissionUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.PackageInfoUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.UriUtils
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.viewmodel.MainViewModel
import com.valdetra.smartmeter.window.dialog.PhoneSmsPermissonDialog
import com.valdetra.smartmeter.window.dialog.WaveBallProDialog

/**
 * Observer delivers BLE connect and disconnect events, OnCheckedChangeListener drives tab
 * switching, and RequestUploadDataView receives the update-check result through onLoadUploadData.
 */
class MainActivity : BaseBleActivity(), Observer, RadioGroup.OnCheckedChangeListener ,
    RequestUploadDataView {
    /**
     * The tab fragments are created on first selection (home in initView) and then reused, so a
     * hidden tab keeps its state until it is shown again.
     */
    var homeFragment: HomeFragment? = null
    var equipmentFragment: EquipmentFragment? = null
    var dataCalendarFragment: DataCalendarFragment? = null
    var settingFragment: SettingFragment? = null
    lateinit var radioGroup: RadioGroup  //底部导航的RadioGroup
    lateinit var radiobData: RadioButton
    /**
     * Assigned in initView; until then every mViewModel?. call is skipped.
     */
    var mViewModel: MainViewModel? = null
    lateinit var mFragment: FragmentManager

    /**
     * mLastFragment and layoutId hold the target of the most recent switchFragment call so
     * onSaveInstanceState can store both.
     */
    var mLastFragment: Fragment? = null
    var layoutId: Int? = null
    /**
     * The model reports back through onLoadUploadData, which posts its work with runOnUiThread, so
     * the callback does not depend on which thread the model uses.
     */
    var mRequestUploadModel: RequestUploadBinModel = RequestUploadBinModel(this)

    /**
     * mMainBroadcastReceiver stays registered from initView to onDestroy, while mProgressReceiver
     * is registered only from onResume to onPause.
     */
    var mMainBroadcastReceiver: MainBroadcastReceiver = MainBroadcastReceiver()
    var mProgressReceiver: MainProgressBroadcastReceiver = MainProgressBroadcastReceiver()
    var mWaveBallProDialog: WaveBallProDialog? = null
    /**
     * True once show() has been called, so repeated progress updates do not call show() again;
     * dismissWaveBallDialog resets it.
     */
    var waveBallProDialogDisplay: Boolean = false



    override fun contentViewId1() = R.layout.activity_main
    override fun initView() {
        LogUtil.e("---MainActivity-initView()----------" + Build.VERSION.SDK_INT);
        // The view model must exist before loadRecordDirectory runs, otherwise its background task
        // skips sorting and publishing the list.
        mViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // findVIew must run before the gotoShowData observer below, because that observer uses
        // radiobData.
        findVIew()
        mFragment = supportFragmentManager
        homeFragment = HomeFragment.newInstance("", "")
        // Home is attached directly, so no checked-change event fires and onResumeRefreshView is
        // not called for this first display.
        attachFragment(homeFragment)
        // Checking the data button fires onCheckedChanged, which opens the data tab; choosing the
        // home tab sets the flag back to false.
        mViewModel?.gotoShowData?.observe(this) {
            if (it) {
               radiobData.isChecked=true
            }
        }

        onCheckFINELOCATIONPermission()
        ObserverManager.getInstance().addObserver(this)

        loadRecordDirectory()

        // Handles a file the activity was launched with; files shared while it is already running
        // arrive through onNewIntent.
        receiveActionSend(intent)
        registerReceiver()
        initWaveBallLoading()
        setDefaultSMS()
        checkAppVersion()
    }

    /**
     * 设置为默认短信
     */
    private fun setDefaultSMS() {
        // A prompt is started only when the system reports a non-empty default SMS package that
        // differs from this app's package name; with no default reported, nothing is requested.
        var curPackageName: String = packageName  //当前应用的包名
        //        getDefaultSmsPackage(Context context)获取当前系统默认的短信应用包名
        val defaultSmsApp: String? = Telephony.Sms.getDefaultSmsPackage(this)
        LogUtil.e("当前程序包名:" + curPackageName + "  默认短信包名：" + defaultSmsApp)

        if (!StringUtils.isEmpty(defaultSmsApp)) {
            if (!defaultSmsApp.equals(curPackageName)) {
                //设置为默认短信应用
                val intent: Intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, curPackageName)
                startActivity(intent)
            }
        }
    }

    /**
     * 检测APP最新版本信息
     */
    private fun checkAppVersion() {
        // A version code of 0 or less skips the request entirely.
        val curVersionCode: Int = PackageInfoUtil.getPackageVersionCode(this)
        if (curVersionCode > 0) {
            // The flag is set in onLoadUploadData, so once a result has been handled, later calls
            // to initView send no further request.
            if (!DemoCache.mIsHadCheckAppUpdated) {
                //每次打开APP只请求一次
                mRequestUploadModel.requestAppUploadData(curVersionCode.toString(), "")
            }
        }
    }

    /**
     * 接收分享文件
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        receiveActionSend(intent)
    }

    /**
     * The URI is taken from intent.data first and from EXTRA_STREAM second. The file parser screen
     * is opened only when UriUtils resolves a non-empty path; a null intent is ignored.
     */
    private fun receiveActionSend(intent: Intent?) {
        if (intent != null) {
            var uriR: Uri?
            uriR = intent.data
            if (uriR == null) {
                uriR = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            val filePath: String? = UriUtils.getFileFromUri(this, uriR)
            LogUtil.e("----通过Intent--------接到的文件路径：" + filePath + "-------------------------------")
            if (!StringUtils.isEmpty(filePath)) {
                ParserGpxFileActivity.start(this, filePath!!)
            }
        }
    }

    // 加载下载的文件列表
    private fun loadRecordDirectory() {
        // The loading indicator shown here is hidden only inside the runOnUiThread block, after
        // parsing and sorting have finished.
        showLoading()
        LogUtil.e(DemoCache.TAGD322, "-----------666666666666---------------------------------------")
        ThreadManager.getShortPool().execute {
            var list: ArrayList<CycleRecordListBean>? = null
            list = LoadRecordDataUtil.getInstance(this@MainActivity)
                .parserDirectory(this@MainActivity)
            // A sorting failure is caught and logged, so the list is still published in the order
            // parserDirectory produced.
            try {
                mViewModel?.sortByDate(list)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("----排序出错了----------" + e.message)
            }
            LogUtil.e(DemoCache.TAGD322, "-----------7777777777---------------------------------------")
            // LiveData.setValue must be called on the main thread, which is why publishing is
            // posted back here.
            runOnUiThread {
                mViewModel?.cycleRecordList?.setValue(list)
                LogUtil.e(
                    DemoCache.TAGD322,
                    "-----------8888888888888---------------------------------------"
                )
                LogUtil.e("YanD322", "--DemoCache.mRecordLists 获取到数据--")
                // DemoCache.mRecordLists is read back from the LiveData, so both refer to the same
                // list object.
                DemoCache.mRecordLists =
                    mViewModel?.cycleRecordList?.getValue() as ArrayList<CycleRecordListBean>?
                hideLoading()
            }
        }

        // Runs right after the task is queued, before the background parsing has finished.
        LogUtil.e(DemoCache.TAGD322, "-----------9999999999999999---------------------------------------")
    }

    /**
     * Looks up an existing fragment by its simple class name, which is the tag switchFragment adds
     * it with. Otherwise it reflectively calls the no-argument constructor and returns null if
     * that throws. A new instance is not added to the manager here.
     */
    protected fun getFragmentInstance(fragmentClass: Class<Fragment>): Fragment? {
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(fragmentClass.simpleName)
        if (fragment != null) {
            return fragment
        }
        try {
            fragment = fragmentClass.newInstance()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return fragment
    }

    /**
     * 切换Fragment，未添加时添加，否则显示
     *
     * @param fragment
     * @param layoutId
     */
    protected fun switchFragment(fragment: Fragment?, layoutId: Int) {
        // Calls with layoutId 0 or less are ignored. For example, switching from home to equipment
        // the first time hides home and adds equipment with tag "EquipmentFragment"; the next
        // switch back hides equipment and shows the already-added home.
        if (supportFragmentManager != null && layoutId > 0) {
            mLastFragment = fragment
            this.layoutId = layoutId
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

            if (fragment != null) {
                for (fragment1 in supportFragmentManager.fragments) {
                    if (!fragment1.isHidden) {
                        transaction.hide(fragment1)
                    }
                }
                // Adding an already-added fragment again would throw, hence the isAdded check
                // choosing between add and show.
                if (!fragment.isAdded) {
                    transaction.add(layoutId, fragment, fragment.javaClass.simpleName)
                } else {
                    transaction.show(fragment)
                }
            }
            // Uses commit, not commitAllowingStateLoss, so calling this after the state has been
            // saved throws.
            transaction.commit()
        }
    }

    /**
     * 保存当前Fragment的信息，以被后面恢复当前显示的Fragment
     *
     * @param outState
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mLastFragment?.let {
            if (layoutId != null) {
                // The full class name is stored because onRestoreInstanceState rebuilds the class
                // with Class.forName.
                outState.putString("fragment", mLastFragment!!.javaClass.name)
                outState.putInt("layoutId", layoutId!!)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * 恢复最近后台回收时被隐藏的Fragment
     *
     * @param savedInstanceState
     */
    override fun onRestoreInstanceState(
        savedInstanceState: Bundle
    ) {
        // Restores the saved tab only if the fragment manager still holds it under its tag and it
        // is hidden; a fresh instance from getFragmentInstance is not hidden, so it is not shown.
        super.onRestoreInstanceState(savedInstanceState)

        if (savedInstanceState != null) {
            val className = savedInstanceState.getString("fragment")
            if (!StringUtils.isEmpty(className)) {
                try {
                    val c: Class<Fragment> = Class.forName(className) as Class<Fragment>
                    mLastFragment = getFragmentInstance(c)
                    mLastFragment?.let {
                        if (mLastFragment?.isHidden == true) {
                            switchFragment(mLastFragment, savedInstanceState.getInt("layoutId"))
                        }
                    }
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Shows f in R.id.fragme_main through switchFragment; a null fragment is ignored.
     */
    private fun attachFragment(f: BaseFragment?) {
        if (null == f) {
            return
        }
        getFragmentInstance(f.javaClass as Class<Fragment>)
        switchFragment(f, R.id.fragme_main)
    }

    /**
     * Hides each of the four tab fragments that is added, committing with state loss allowed so it
     * also works after state has been saved.
     */
    private fun hideAllFragment() {
        if (mFragment == null) {
            return
        }
        val beginTransaction: FragmentTransaction = mFragment.beginTransaction()
        homeFragment?.let {
            if (homeFragment!!.isAdded) {
                beginTransaction.hide(homeFragment!!)
            }
        }
        equipmentFragment?.let {
            if (equipmentFragment!!.isAdded) {
                beginTransaction.hide(equipmentFragment!!)
            }
        }
        dataCalendarFragment?.let {
            if (dataCalendarFragment!!.isAdded) {
                beginTransaction.hide(dataCalendarFragment!!)
            }
        }

        settingFragment?.let {
            if (settingFragment!!.isAdded) {
                beginTransaction.hide(settingFragment!!)
            }
        }
        beginTransaction.commitAllowingStateLoss()
    }

    override fun onStartLoad() {
    }

    override fun onLoadComplete() {
    }

    /**
     * 允许权限
     */
    override fun onPermitBlePermissionAndScan() {
        LogUtil.e("-------------FindBleService----onPermitBlePermissionAndScan()------申请打开了蓝牙后，扫描蓝牙----111------")
        //判断是否允许蓝牙权限，并打开了蓝牙
        if (BlePermissionUtil.isAllowBlePermissionAndOpenBluetooth(this)) {
            val bleDevice: BleDevice? = DemoCache.maBiaoDevice
            if (bleDevice == null || !BleManager.getInstance().isConnected(bleDevice)) {
                //扫描设备
                LogUtil.e("-------------FindBleService----onPermitBlePermissionAndScan()------申请打开了蓝牙后，扫描蓝牙----222------")
                BleConManagerUtil.startScan(mContext);
            }
        }
        displayAskPhoneSmsPermission()
    }

    override fun onDenyBleScanPermission() {
        //禁止了蓝牙权限
        displayAskPhoneSmsPermission()
    }

    /**
     * Each branch creates its tab fragment on first use and then attaches it through the same
     * hide-then-add-or-show path.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.radiob_main_item_page) { //首页
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance("", "")
            }
            attachFragment(homeFragment)

            mViewModel?.gotoShowData?.value = false
            // Showing a hidden fragment does not run its onResume, so the home view is refreshed
            // explicitly whenever its tab is selected.
            homeFragment!!.onResumeRefreshView()
        } else if (checkedId == R.id.radiob_main_item_equipment) {  //设备
            if (equipmentFragment == null) {
                equipmentFragment = EquipmentFragment.newInstance("", "")
            }
            attachFragment(equipmentFragment)
        } else if (checkedId == R.id.radiob_main_item_data) {  //数据

            gotoDataFragment()
        } else if (checkedId == R.id.radiob_main_item_my) {  //我的

            if (settingFragment == null) {
                settingFragment = SettingFragment.newInstance("", "")
            }
            attachFragment(settingFragment)
        }
    }


    /**
     * Only the home fragment is told; if it has not been created, the event is dropped.
     */
    override fun disConnected(bleDevice: BleDevice) {
        homeFragment?.disConnected(bleDevice)
    }


    /**
     * The permission prompt is offered only when it has not been answered before and a device is
     * stored.
     */
    override fun addConnected(bleDevice: BleDevice) {
        homeFragment?.addConnected(bleDevice)
        if (!PreferencesOtherInfo.isAskPhoneSmsCom(mContext) && DemoCache.maBiaoDevice != null) {
            displayAskPhoneSmsPermission()
        }
    }

    /**
     * 询问权限
     */
    var psDislaog: PhoneSmsPermissonDialog? = null

    private fun displayAskPhoneSmsPermission() {
    }

    private fun requestCallAndSMSPermisson() {
    }

    private fun requestCallPermisson() {
    }

    /**
     * The checked flag is set before the result is inspected, so an empty or failed result also
     * stops further requests. Only the first entry of the result list is used.
     */
    override fun onLoadUploadData(uploadBinBean: UploadBinBean) {
        runOnUiThread {

            //标记已经做过APP版本更新检查
            DemoCache.mIsHadCheckAppUpdated = true
            var size: Int = 0
            if (uploadBinBean.result != null) {
                size = uploadBinBean.result.size
            }
            LogUtil.e("http", "-----请求APP新版本信息---结果回调-----size=" + size)
            if (size > 0) {
                val bean: UploadBinResultBean? = uploadBinBean.result.get(0)
                if (bean != null) {
                    LogUtil.e(
                        "http",
                        "-----请求APP新版本信息---结果回调----" + bean.fileVersion + " " + bean.fileDownLink + " " + bean.updateContent + " " + bean.platForm + "   versionCode=" + bean.versionCode
                    )
                    // Stays at -1.0 if parsing throws, and a current code of -1 is never below
                    // -1.0, so no prompt follows.
                    var newVersionCode: Double = -1.0
                    val curVersionCode: Int = PackageInfoUtil.getPackageVersionCode(this)
                    try {
                        newVersionCode = StringUtils.stringToDouble(bean.fileVersion ?: "0.0")
                    } catch (e: Exception) {
                    }
                    LogUtil.e("http", "-----请求APP新版本信息---结果回调----curVersionCode=" + curVersionCode)
                    if (curVersionCode != -1) {
                        // The integer version code is compared with the parsed fileVersion; for
                        // example, current code 12 and fileVersion "13" gives 12 < 13.0, so the
                        // dialog is offered, while "12" gives no prompt.
                        if (curVersionCode < newVersionCode) {  //需要更新
                            // Only a non-empty link beginning with "http" leads to the dialog;
                            // empty update text is passed as an empty string.
                            if (!StringUtils.isEmpty(bean.fileDownLink) && bean.fileDownLink!!
                                    .startsWith("http")
                            ) {
                                var updateContent: String? = ""
                                if (!StringUtils.isEmpty(bean.updateContent)) {
                                    updateContent = bean.updateContent
                                }
                                updateAppVersion(updateContent!!, bean.fileDownLink!!)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The positive button opens linkUrl with ACTION_VIEW; any exception from startActivity, such
     * as no app handling the link, is swallowed and the dialog simply closes.
     */
    private fun updateAppVersion(updateTip: String, linkUrl: String) {
        runOnUiThread {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.update))
                .setMessage(getString(R.string.detected_new_version_want_to_update) + "\n" + updateTip)
                .setNegativeButton(
                    getString(R.string.cancel)
                ) { dialog, which ->
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }
                // 创建一个按钮并为按钮添加点击事件
                .setPositiveButton(
                    getString(R.string.update_now)
                ) { dialog, which ->
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                    try {
                        val intent: Intent = Intent(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(linkUrl))
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }.show()
        }
    }

    /**
     * 去数据界面
     */
    private fun gotoDataFragment() {
        if (dataCalendarFragment == null) {
            dataCalendarFragment = DataCalendarFragment.newInstance("", "")
        }
        attachFragment(dataCalendarFragment)
    }

    /**
     * 初始化控件
     */
    private fun findVIew() {
        radioGroup = findViewById<RadioGroup>(R.id.radiog_main_item);
        radiobData = findViewById<RadioButton>(R.id.radiob_main_item_data);
        radioGroup.setOnCheckedChangeListener(this)
    }

    /**
     * 波浪动画 进度条
     */
    private fun initWaveBallLoading() {
        // Showing at 0 and then dismissing leaves the dialog created but hidden, with the flag
        // false, so the next progress update shows it.
        mWaveBallProDialog = WaveBallProDialog(this);
        displayWaveBallLoading(0)
        mWaveBallProDialog!!.dismiss()
        waveBallProDialogDisplay = false
    }


    /**
     * 显示加载框
     */
    private fun displayWaveBallLoading(progress: Int) {
        // Nothing is shown while the activity is finishing or before the dialog has been created.
        if (mWaveBallProDialog == null || isFinishing) {
            return;
        }

        if (!waveBallProDialogDisplay) {
            waveBallProDialogDisplay = true
            mWaveBallProDialog!!.show()
        }
        if (mWaveBallProDialog != null && mWaveBallProDialog!!.isShowing) {
            mWaveBallProDialog!!.setProgress(progress);
        }

    }

    /**
     * 隐藏动画
     */
    private fun dismissWaveBallDialog() {
        waveBallProDialogDisplay = false
        if (mWaveBallProDialog != null) {
            mWaveBallProDialog!!.dismiss();
            // The progress is reset to 0 so the next transfer starts its display from zero.
            mWaveBallProDialog!!.setProgress(0);
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so progress broadcasts update the dialog only
        // while this activity is in the foreground.
        registerProgressReceiver()

        if (!PreferencesOtherInfo.isAskPhoneSmsCom(mContext) && DemoCache.maBiaoDevice != null) {
            displayAskPhoneSmsPermission()
        }
    }

    override fun onPause() {
        super.onPause()
        unRegisterProgressReceiver();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to whichever of the equipment and home fragments exist.
        equipmentFragment?.onActivityResult(requestCode, resultCode, data)
        homeFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the observer and main receiver registration done in initView.
        ObserverManager.getInstance().deleteObserver(this)
        unRegisterReceiver();
    }

    private var exitTime: Long = 0  //记录按返回键时间

    override fun onBackPressed() {
        // Exit needs two presses within 2000 ms; exitTime starts at 0, so the first press always
        // shows the toast. For example, presses at t and t+1500 exit, while a press at t+2500
        // shows the toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Utils.showToast(getString(R.string.press_again_to_exit_program))
            exitTime = System.currentTimeMillis()
            return
        } else {
            super.onBackPressed()
        }
    }

    private fun registerReceiver() {
        // Both actions are handled by MainBroadcastReceiver, which parses the record directory
        // again.
        val intentFilter: IntentFilter = IntentFilter("com.valdetra.smartmeter.endTransmission");  //数据传输完成广播
        intentFilter.addAction("com.valdetra.smartmeter.deleteDataFile")
        registerNewReceiver(mMainBroadcastReceiver, intentFilter)
    }

    private fun registerNewReceiver(mReceiver: BroadcastReceiver?, intentFilter: IntentFilter) {
        // On API 34 and above, a runtime-registered receiver needs an export flag;
        // RECEIVER_EXPORTED lets broadcasts from outside the app reach it.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(mReceiver, intentFilter)
        }
    }

    private fun unRegisterReceiver() {
        unregisterReceiver(mMainBroadcastReceiver);
    }

    //注册接收广播
    private fun registerProgressReceiver() {
        val intentFilter: IntentFilter =
            IntentFilter("com.valdetra.smartmeter.startProgressTransmission");  //数据传输进度广播
        intentFilter.addAction("com.valdetra.smartmeter.dismissProgressTransmission");  //隐藏进度广播
        registerNewReceiver(mProgressReceiver, intentFilter)
    }


    private fun unRegisterProgressReceiver() {
        unregisterReceiver(mProgressReceiver);
    }

    //接收数据传输动弹广播接收器
    inner class MainBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // Either action repeats loadRecordDirectory, including its loading indicator and
                // its update of DemoCache.mRecordLists.
                if ("com.valdetra.smartmeter.endTransmission" == intent.getAction() || "com.valdetra.smartmeter.deleteDataFile" == intent.getAction()) {//数据传输完成
                    //重新刷新数据目录
                    LogUtil.e(DemoCache.TAGD322, "-----------55555555555555---------------------------------------")
                    loadRecordDirectory()
                }
            }
        }
    }

    //接收进度广播广播
    inner class MainProgressBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            if ("com.valdetra.smartmeter.startProgressTransmission" == intent.getAction()) {
                // A missing extra defaults to -1, so a broadcast without both values is ignored;
                // TotalSum 0 is also rejected, which avoids dividing by zero.
                val totalSum: Int = intent.getIntExtra("TotalSum", -1)
                val cursorSum: Int = intent.getIntExtra("Progress", -1)
                if (cursorSum >= 0 && totalSum > 0) {
                    // The value is truncated, not rounded: Progress 37 of TotalSum 120 gives
                    // 0.3083 × 100 = 30.83, shown as 30. It is not clamped, so Progress above
                    // TotalSum yields more than 100.
                    var baifenbi: Int = (cursorSum.toFloat() / totalSum.toFloat() * 100).toInt()
                    LogUtil.e("===totalSum=" + totalSum + "====progress=" + cursorSum + "===百分比=" + baifenbi)
                    displayWaveBallLoading(baifenbi);
                }

            } else if ("com.valdetra.smartmeter.dismissProgressTransmission" == intent.getAction()) {
                dismissWaveBallDialog();
            }
        }
    }

    companion object {
        public const val ActivityResult_RequestType = 15;
    }
}
