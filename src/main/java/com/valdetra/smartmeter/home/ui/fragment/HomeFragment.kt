/*
 * Home screen that shows the user profile, a pager of Bluetooth devices with dot indicators, the
 * riding record list, and totals summed from those records. onCreateView gets the app unit
 * ViewModel, then initView binds the views, gets the activity-scoped MainViewModel and registers
 * observers. Each cycleRecordList emission updates the adapter, then the empty state, then the
 * totals, then the unit-aware text. The m-prefixed total fields are the shared state:
 * sumTotalInformation writes them, and refreshDateKmMileUI and refreshDataView read them. The
 * device list is rebuilt on connect, on disconnect and after device settings return, and the
 * reconnect button starts FindBleService.
 */
package com.valdetra.smartmeter.home.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.clj.fastble.data.BleDevice
import com.donkingliang.imageselector.utils.UriUtils
import com.google.android.material.imageview.ShapeableImageView
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseFragment
import com.valdetra.smartmeter.data.impl.OnRidingRecordClickHandler
import com.valdetra.smartmeter.data.ui.DataDetailInfoActivity
import com.valdetra.smartmeter.home.adapter.BleDevicePagerAdapter
import com.valdetra.smartmeter.home.adapter.RidingRecordAdapter
import com.valdetra.smartmeter.home.bean.DeviceSavedBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.service.FindBleService
import com.valdetra.smartmeter.setting.ui.PersonInfoActivity
import com.valdetra.smartmeter.setting.ui.TableCodeSettingActivity
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.JsonUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.viewmodel.MainViewModel
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel
import java.io.File

/**
 * Implements OnRidingRecordClickHandler so registerListener can register this fragment with the
 * record adapter, which then calls onRecordItemClick.
 */
class HomeFragment : BaseFragment(), OnRidingRecordClickHandler {

    /**
     * Filled from the fragment arguments in onCreate; newInstance is what puts them there.
     */
    private var param1: String? = null
    private var param2: String? = null

    lateinit var tvUserName: TextView
    lateinit var tvTotalMileage: TextView
    lateinit var tvTotalMileageUnit:TextView
    lateinit var recyclerView: RecyclerView
    lateinit var imgHeadIcon: ShapeableImageView
    lateinit var imgNoData: ImageView
    lateinit var tvNoData: TextView
    lateinit var viewPager2: ViewPager2
    lateinit var tvTotalMileage2: TextView
    lateinit var tvCalorie: TextView
    lateinit var tvTotalHour: TextView
    lateinit var tvTotalMutiue: TextView
    lateinit var tvTotalClimb: TextView
    lateinit var tvTotalDecline:TextView
    lateinit var tvRideCount: TextView
    lateinit var layoutIndex: LinearLayout
    lateinit var tvTotalClimbUnit:TextView
    lateinit var tvTotalDeclineUnit: TextView

    /**
     * Created when the fragment is constructed, so initView can give it the unit ViewModel before
     * initData attaches it to the RecyclerView.
     */
    var mRecordAdater: RidingRecordAdapter = RidingRecordAdapter(false)

    /**
     * Stays null if there was no context when initData ran, so every later use goes through a safe
     * call.
     */
    var bleDeviceAdapter: BleDevicePagerAdapter? = null
    /**
     * Taken from the activity's ViewModelProvider, so its LiveData is shared with everything else
     * scoped to the same activity.
     */
    var mMainViewModel: MainViewModel? = null
    /**
     * Totals are reset to zero and summed again by sumTotalInformation on every record list.
     * mTotalDrivingTime is multiplied by 1000L before it is formatted.
     */
    var mTotalDrivingTime: Int = 0
    var mTotalDrivingMileage: Float = 0.0f
    var mTotalCalorie: Int = 0
    var mTotalClimb: Int = 0
    var mTotalDecline: Int = 0
    var mTotalClimbingDistance = 0
    var mTotalRidingCount = 0

    private var appUnitViewModel: UnitAppViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must be set before initView runs, because initView observes it and onResumeRefreshView
        // later dereferences it with !!.
        appUnitViewModel = (requireActivity().application as App).appUnitViewModel
        val view: View = inflater.inflate(R.layout.fragment_home, container, false)
        initView(view)
        return view
    }

    fun initView(mView: View) {
        context?.let { setStatusHeight(it, mView) }
        recyclerView = mView.findViewById(R.id.recyclerview_riding_record)
        tvTotalMileage = mView.findViewById(R.id.tv_home_user_total_mileage)
        tvTotalMileageUnit = mView.findViewById(R.id.tv_home_cycle_mileage_km_unit)
        tvUserName = mView.findViewById(R.id.tv_home_user_name)
        imgHeadIcon = mView.findViewById(R.id.img_home_person_icon)
        imgNoData = mView.findViewById(R.id.img_home_page_nodata)
        tvNoData = mView.findViewById(R.id.tv_home_page_nodata_tip)
        viewPager2 = mView.findViewById(R.id.viewpager2_home_ble_device)
        tvTotalMileage2 = mView.findViewById(R.id.tv_home_cycle_mileage_km)
        tvCalorie = mView.findViewById(R.id.tv_home_cycle_calorie)
        tvTotalHour = mView.findViewById(R.id.tv_home_cycle_info_hour)
        tvTotalMutiue = mView.findViewById(R.id.tv_home_cycle_info_minute)
        tvTotalClimb = mView.findViewById(R.id.tv_home_cycle_total_climb)
        tvTotalDecline = mView.findViewById(R.id.tv_home_cycle_total_decline)
        tvRideCount = mView.findViewById(R.id.tv_home_cycle_ride_count)
        layoutIndex = mView.findViewById(R.id.layout_home_ble_device_index)
        tvTotalClimbUnit = mView.findViewById(R.id.tv_home_cycle_total_climb_unit)
        tvTotalDeclineUnit = mView.findViewById(R.id.tv_home_cycle_total_decline_unit)

        // The same MainViewModel instance comes back for as long as the activity exists; initData
        // depends on it being non-null.
        mMainViewModel = activity?.let {
            ViewModelProvider(it)[MainViewModel::class.java]
        }
        // Both values fire this observer: true is set in onReConnect and false in addConnected,
        // and each one refreshes the reconnect state in the pager.
        mMainViewModel?.reconnectChange!!.observe(viewLifecycleOwner) {
            //刷新蓝牙设备重连状态
            bleDeviceAdapter?.refreshReconnectState()
        }

        // The record adapter receives the unit ViewModel before any records arrive. The unit
        // observer is tied to viewLifecycleOwner and redraws the mileage, climb and decline texts
        // from the current totals, which are zero until the first record list.
        appUnitViewModel?.let {
            //初始化单位viewmodel
            mRecordAdater.setAppUnitViewModelInternal(it)

            appUnitViewModel!!.mUnitForImperial.observe(viewLifecycleOwner) {
                refreshDateKmMileUI()
            }
        }
        // Runs after every view is bound, because the observers registered in initData write to
        // these views.
        initData()
        registerListener(mView)
    }

    private fun initData() {
        recyclerView.adapter = mRecordAdater

        bleDeviceAdapter = context?.let { BleDevicePagerAdapter(it) }
        bleDeviceAdapter?.setOnBleDeviceClickListener(object :
            BleDevicePagerAdapter.OnBleDeviceClickListener {
            override fun onSettingClick(bleDevice: DeviceSavedBean?) {
                activity?.let { TableCodeSettingActivity.start(it, bleDevice, 15) }
            }

            override fun onReConnect(bleDevice: DeviceSavedBean?) {
                LogUtil.e("FastBle", "--点击了重连按钮--")
                // Does nothing unless checkBlutoothOpen returns true.
                if (!checkBlutoothOpen()) return
                // The MAC is stored in DemoCache before the adapter refresh, and the same value
                // goes to FindBleService as the "ReConnectDeviceKey" extra.
                DemoCache.reConnectDeviceKey = bleDevice?.deviceMac
                bleDeviceAdapter?.refreshReconnectState()
                if (mMainViewModel != null) {
                    // Setting true also triggers the reconnectChange observer from initView, so
                    // refreshReconnectState runs a second time.
                    mMainViewModel!!.reconnectChange.setValue(true)
                }
                //开启重连扫描service
                val intent = Intent(context, FindBleService::class.java)
                intent.putExtra("ReConnectDeviceKey", DemoCache.reConnectDeviceKey)

                // On API 26 and later the service is started with startForegroundService; on older
                // versions plain startService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context?.startForegroundService(intent)
                } else {
                    context?.startService(intent)
                }
            }
        })

        bleDeviceAdapter?.let { viewPager2.adapter = it }
        // Each page selection moves the highlighted indicator dot to that page.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onViewPager2ChangeListener(position)
            }
        })

        //首页蓝牙设备列表
        buildDeviceRecordList()

        // Runs for every new record list. The adapter is updated first because refreshView reads
        // its itemCount, and sumTotalInformation then recomputes and redraws the totals.
        mMainViewModel!!.cycleRecordList.observe(viewLifecycleOwner) { recordList: ArrayList<CycleRecordListBean> ->
            mRecordAdater.update(recordList)
            refreshView()
            sumTotalInformation(recordList)
        }
    }

    private fun registerListener(view: View) {
        // The "more" text only sets gotoShowData to true on the shared ViewModel; whatever
        // observes that flag decides what to show.
        view.findViewById<TextView>(R.id.tv_home_record_more).setOnClickListener {
            if (mMainViewModel != null) {
                mMainViewModel!!.gotoShowData.setValue(true)
            }
        }
        mRecordAdater.setOnRidingRecordClickListener(this)
        imgHeadIcon.setOnClickListener {
            //跳转个人信息页面
            context?.let { PersonInfoActivity.start(it) }
        }
    }

    private fun refreshView() {
        // With no records the list is hidden and the no-data image and tip are shown; otherwise
        // the reverse.
        if (mRecordAdater.itemCount == 0) {
            recyclerView.visibility = View.GONE
            imgNoData.visibility = View.VISIBLE
            tvNoData.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            imgNoData.visibility = View.GONE
            tvNoData.visibility = View.GONE
        }
    }

    //刷新蓝牙集合数据
    fun disConnected(bleDevice: BleDevice?) {
        // Rebuilds the whole device list from DemoCache and the saved devices instead of removing
        // a single entry.
        buildDeviceRecordList()
    }

    //刷新蓝牙集合数据
    fun addConnected(bleDevice: BleDevice?) {
        bleDeviceAdapter?.refreshReconnectState()
        // Sets the reconnect flag back to false once a device connects, then rebuilds the list so
        // the connected device appears first.
        mMainViewModel?.reconnectChange?.setValue(false)
        buildDeviceRecordList()
    }

    override fun onResume() {
        super.onResume()
        //更新界面
        onResumeRefreshView()
        // The profile and the record images are read again on every resume, not only when the view
        // is created.
        context?.let {
            mRecordAdater.updateImageFiles(it)
        }
    }

    //更新onresume刷新部分数据界面
    fun onResumeRefreshView() {
        // Relies on appUnitViewModel, which onCreateView sets before onResume can run; with no
        // context, personInfoBean stays null and nothing is updated.
        val personInfoBean = context?.let {
            DemoCache.getPersonInfoBean(
                it, appUnitViewModel!!
            )
        }
        if (personInfoBean != null) {
            // A null name leaves the text that is already shown.
            if (personInfoBean.userName != null) {
                tvUserName.text = personInfoBean.userName
            }
            // On API 33 and later the head icon comes from the stored headImageUri. Below that it
            // comes from headSculpturePath through Glide, which falls back to ic_head if loading
            // fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if(!StringUtils.isEmpty(personInfoBean.headImageUri)){
                    val headImageUri = personInfoBean.headImageUri
                    imgHeadIcon.setImageURI(Uri.parse(headImageUri!!))
                }else{
                    imgHeadIcon.setImageResource(R.mipmap.ic_head)
                }
            } else {
                if (!StringUtils.isEmpty(personInfoBean.headSculpturePath)) {
                    context?.let {
                        Glide.with(it)
                            .load(UriUtils.getImageContentUri(it,personInfoBean.headSculpturePath))
                            .error(R.mipmap.ic_head)
                            .into(imgHeadIcon)
                    }
                }else imgHeadIcon.setImageResource(R.mipmap.ic_head)
            }
        }
    }

    override fun onRecordItemClick(recordListBean: CycleRecordListBean, position: Int) {
        // The detail screen opens only if filePath is non-empty and the file still exists;
        // otherwise the record goes to askDeleteInvalidData.
        if (!StringUtils.isEmpty(recordListBean.filePath) && File(recordListBean.filePath).exists()) {
            context?.let { DataDetailInfoActivity.start(it, recordListBean) }
        } else {
            context?.let { askDeleteInvalidData(it, recordListBean) }
        }
    }

    /**
     * A null list gives a count of zero and all totals zero. Null fields are skipped but the
     * record still counts: for example, mileages 12.5 and null give 12.5 km over 2 rides.
     */
    private fun sumTotalInformation(recordList: ArrayList<CycleRecordListBean>?) {
        mTotalDrivingTime = 0
        mTotalDrivingMileage = 0.0f
        mTotalCalorie = 0
        mTotalClimb = 0
        mTotalDecline = 0
        mTotalClimbingDistance = 0
        mTotalRidingCount = 0

        val size = recordList?.size ?: 0
        mTotalRidingCount = size
        for (i in 0 until size) {
            val recordListBean = recordList!![i]
            mTotalDrivingTime += recordListBean.totalDrivingTime
            if (null != recordListBean.totalDrivingMileage) mTotalDrivingMileage += recordListBean.totalDrivingMileage!!
            if (null != recordListBean.totalCalorie) mTotalCalorie += recordListBean.totalCalorie!!
            if (null != recordListBean.totalClimb) mTotalClimb += recordListBean.totalClimb!!
            if (null != recordListBean.totalDecline) mTotalDecline += recordListBean.totalDecline!!
            if (null != recordListBean.totalClimbingDistance) mTotalClimbingDistance += recordListBean.totalClimbingDistance!!
        }
        // Redraws the summary once, after the loop has finished.
        refreshDataView()
    }

    /**
     * When the imperial flag is true, distance is converted from km to miles, and climb and decline
     * from metres to feet. Otherwise the stored kilometre and metre values are shown as they are.
     * With no unit ViewModel, only the second mileage field is updated, using the raw kilometre
     * total.
     */
    private fun refreshDateKmMileUI() {
        var distance = mTotalDrivingMileage
        if (appUnitViewModel != null) {
            // A null unit value takes the metric branch, the same as false.
            if (appUnitViewModel!!.mUnitForImperial.value == true) {
                val km2Mile = NumberUtil.kilometerToMile(mTotalDrivingMileage)
                distance = km2Mile
                tvTotalMileage.text =
                    getString(R.string.total_mileage_) + FormatUtil.format(km2Mile) + getString(R.string.unit_mi)
                tvTotalMileageUnit.text = getString(R.string.unit_mi)
                tvTotalClimb.text = FormatUtil.format(NumberUtil.metreToFoot(mTotalClimb))
                tvTotalDecline.text = FormatUtil.format(NumberUtil.metreToFoot(mTotalDecline))
                tvTotalClimbUnit.text = getString(R.string.total_climb_m,getString(R.string.unit_ft))
                tvTotalDeclineUnit.text = getString(R.string.total_decline_m,getString(R.string.unit_ft))
            } else {
                tvTotalMileage.text =
                    getString(R.string.total_mileage_) + FormatUtil.format(mTotalDrivingMileage) + getString(
                        R.string.km_en
                    )
                tvTotalMileageUnit.text = getString(R.string.km_en)
                // Metric climb and decline are shown as whole numbers, while imperial values go
                // through FormatUtil after conversion to feet.
                tvTotalClimb.text = mTotalClimb.toString()
                tvTotalDecline.text = mTotalDecline.toString()
                tvTotalClimbUnit.text = getString(R.string.total_climb_m,getString(R.string.m_en))
                tvTotalDeclineUnit.text = getString(R.string.total_decline_m,getString(R.string.m_en))
            }
        }
        // Uses miles when the imperial branch ran; otherwise it uses the raw kilometre total.
        tvTotalMileage2.text =FormatUtil.format(distance)
    }

    private fun refreshDataView() {
        refreshDateKmMileUI()
        // Values above 99 are shown as a plain integer, for example 250 shows as "250". Smaller
        // values go through FormatUtil as a float, for example 42 becomes
        // FormatUtil.format(42.0f).
        if (mTotalCalorie > 99) {
            tvCalorie.text = mTotalCalorie.toString()
        } else {
            tvCalorie.text = FormatUtil.format(mTotalCalorie / 1f)
        }
        // Multiplying by the Long 1000L keeps the product in Long: 3,000,000 gives 3,000,000,000
        // exactly instead of overflowing Int.
        val timeFromStamp = TimeUtils.getTimeFromStamp(mTotalDrivingTime * 1000L)
        val split = timeFromStamp!!.split(":")
        // With three colon-separated parts, such as "01:05:30", the hour is "1" after stringToInt
        // and the minute text stays "05". With two parts, such as "12:40", the hour is "0" and the
        // minute is "12". Any other shape shows "0" for both.
        if (split.size == 3) {
            tvTotalHour.text = StringUtils.stringToInt(split[0]).toString()
            tvTotalMutiue.text = split[1]
        } else {
            tvTotalHour.text = "0"
            if (split.size == 2) {
                tvTotalMutiue.text = StringUtils.stringToInt(split[0]).toString()
            } else {
                tvTotalMutiue.text = "0"
            }
        }
        tvRideCount.text = mTotalRidingCount.toString()
    }

    /**
     * Builds the pager list: the most recent device from DemoCache.maBiaoDevice first, then the
     * saved devices in reverse order. It then redraws one indicator dot per entry when there is
     * more than one.
     */
    private fun buildDeviceRecordList() {

        //添加蓝牙集合
        val bleDeviceList = ArrayList<DeviceSavedBean>()
        val bleDeviceRecent = DemoCache.maBiaoDevice
        var deviceSavedBean: DeviceSavedBean? = null
        if (bleDeviceRecent != null) {
            deviceSavedBean = DeviceSavedBean()
            deviceSavedBean.deviceName = (bleDeviceRecent.name)
            deviceSavedBean.deviceMac = (bleDeviceRecent.mac)
            //添加上次连接的迈表设备名字和mac
            deviceSavedBean.logoManufactureType = (DemoCache.getManufacturerValue(bleDeviceRecent))
            bleDeviceList.add(deviceSavedBean)
        }
        val savedDevices =
            context?.let { JsonUtil.getInstance().getSavedDevices(it) }
        if (!savedDevices.isNullOrEmpty()) {
            // Walks the saved list from the end, so the last saved device is listed first. For
            // example, recent MAC A with saved [A, B, C] gives [A, C, B].
            for (i in savedDevices.size - 1 downTo 0) {
                val deviceSavedBean1 = savedDevices[i]
                // A saved device is added unless its MAC equals the recent device's MAC, compared
                // case-sensitively. If the recent MAC is empty or there is no recent device, every
                // saved device is added.
                if (deviceSavedBean == null
                    || StringUtils.isEmpty(deviceSavedBean.deviceMac)
                    || !deviceSavedBean.deviceMac.equals(deviceSavedBean1.deviceMac, false)
                ) {
                    bleDeviceList.add(deviceSavedBean1)
                } else if (StringUtils.isEmpty(deviceSavedBean.deviceName)
                    && !StringUtils.isEmpty(deviceSavedBean1.deviceName)
                ) {
                    deviceSavedBean.deviceName = deviceSavedBean1.deviceName
                }
            }
        }
        bleDeviceAdapter?.uploadBleDevice(bleDeviceList)
        //添加指示器
        layoutIndex.removeAllViews()
        val size = bleDeviceList.size
        // With zero or one device no dots are drawn, so onViewPager2ChangeListener finds no
        // children and does nothing.
        if (size > 1) {
            for (i in 0 until size) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_home_ble_device_index, null)
                val indexImage: ImageView = view.findViewById(R.id.img_item_ble_index)
                // Only the first dot is set to the selected image here; the others keep the
                // layout's default image.
                if (i == 0) {
                    indexImage.setImageResource(R.mipmap.ic_ble_device_point_selected)
                }
                layoutIndex.addView(view)
            }
        }
    }

    //指示点切换，position小于0时不切换
    private fun onViewPager2ChangeListener(position: Int) {
        // Ignores negative positions and the case with no dots. Otherwise the dot at position is
        // set to selected and every other dot to normal.
        if (layoutIndex != null && layoutIndex.childCount != 0 && position >= 0) {
            val childCount = layoutIndex.childCount
            for (i in 0 until childCount) {
                val childAt = layoutIndex.getChildAt(i) as LinearLayout?
                if (childAt != null) {
                    if (i == position) {
                        childAt.findViewById<ImageView?>(R.id.img_item_ble_index)
                            ?.setImageResource(R.mipmap.ic_ble_device_point_selected)
                    } else {
                        childAt.findViewById<ImageView>(R.id.img_item_ble_index)
                            ?.setImageResource(R.mipmap.ic_ble_device_point_nomal)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 15 is the one onSettingClick passes to TableCodeSettingActivity.start. The
        // list is rebuilt only when that screen returns result 110.
        if (requestCode == 15) {
            if (resultCode == 110) {
                buildDeviceRecordList()
            }
        }
    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(param1: String, param2: String): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

}
