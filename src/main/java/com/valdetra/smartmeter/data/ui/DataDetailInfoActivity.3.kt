package com.valdetra.smartmeter.data.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.adapter.CircleRecordAdapter
import com.valdetra.smartmeter.data.util.GPXSavedUtil
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.data.util.PrevenLatLngUtil
import com.valdetra.smartmeter.okhttp.impl.OSMRequestLocationView
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.okhttp.model.OSMRequestLocationModel
import com.valdetra.smartmeter.okhttp.model.RefreshTokenModel
import com.valdetra.smartmeter.okhttp.model.UploadStravaFileModel
import com.valdetra.smartmeter.okhttp.model.UploadTrainingFileModel
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.LanguageUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.RequestGpsLocationUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.TimeUtils
import org.osmdroid.api.IMapController
import org.osmdroid.config.Configuration
import org.osmdroid.views.MapView
import java.io.File

@SuppressLint("NonConstantResourceId", "SetTextI18n")
class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener, LocationListener,
    UploadStravaFileView, RefreshStravaTokenView, UploadTrainingFileView {

    lateinit var tvDetailTime: TextView
    lateinit var tvTDetailTime: TextView

    lateinit var tvYear: TextView
    lateinit var tvDayTime: TextView

    private var mController: IMapController? = null
    var mapDisplayRecordList: ArrayList<CycleRecordBean>? = null
    private var mMapView: MapView? = null
    private var mCycleRecordListBean: CycleRecordListBean? = null
    private var isHadMap = true
    private var mGPXFilePath: String? = null

    var recordCircleBeans: ArrayList<CycleRecordCircleBean>? = null
    var circleRecordAdapter: CircleRecordAdapter? = null
    var mUnitForMetric = false

    lateinit var mUploadStravaFileModel: UploadStravaFileModel
    lateinit var mUploadTrainingFileModel: UploadTrainingFileModel
    lateinit var mRefreshTokenModel: RefreshTokenModel
    private var prefs: SharedPreferences? = null

    override fun contentViewId() = R.layout.activity_data_detail_info

    override fun init(savedInstanceState: Bundle?) {
        if (intent.hasExtra("CycleRecordListBean")) {
            mCycleRecordListBean = intent.getParcelableExtra("CycleRecordListBean")
        }
        mUnitForMetric = (application as App).getAppUnitViewModel().mUnitForMetric.value == true
        findView()
        webView = findViewById(R.id.webView_detail)
        val context = this

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Configuration.getInstance().load(context, prefs);


        mMapView = findViewById(R.id.myOSMmapview)
        mMapView!!.setMultiTouchControls(true)
        mController = mMapView!!.controller


        circleRecordAdapter = CircleRecordAdapter(context, mUnitForMetric)
        recyclerViewCircle.adapter = circleRecordAdapter

        refreshRecordListTimeView()
        if (mCycleRecordListBean != null) {

            // filePath is both the raw record file parsed below and the key for the GPX lookup; a
            // null or empty path skips all loading, leaving only the header times shown.
            val filePath = mCycleRecordListBean!!.filePath
            if (!StringUtils.isEmpty(filePath)) {
                val gPXFilePath = GPXSavedUtil.getGPXFilePath(mContext, filePath)
                // mGPXFilePath is set only when the derived path names an existing regular file,
                // so it stays null when no GPX export exists yet.
                if (!StringUtils.isEmpty(gPXFilePath) && File(gPXFilePath).isFile) {
                    mGPXFilePath = gPXFilePath
                }
                LogUtil.e("=====获取到的路径=======gPXFilePath=$gPXFilePath=======filePath=$filePath")
                // Record parsing runs on the short pool because it reads the whole file; every
                // view change after it is pushed back through runOnUiThread.
                ThreadManager.getShortPool().execute {
                    mRecordList = LoadRecordDataUtil.getInstance(context).parserDetailRecord(filePath!!)
                    // A null detail list leaves the screen without charts, laps or address, since
                    // nothing is queued to the UI thread.
                    if (mRecordList == null) return@execute
                    recordCircleBeans =
                        LoadRecordDataUtil.getInstance(context).parserRecordCircle(filePath!!)

                    // The route is rebuilt on the worker thread before the UI block so the web
                    // view receives mapDisplayRecordList already filled.
                    rebuildRoutePaht()
                    runOnUiThread {
                        // askHadMapInfo must run before the web view setup, since it decides
                        // whether the map area is shown and sizes the title bar when it is hidden.
                        askHadMapInfo()//显示图表
                        requestStartAddress()
                        // 刷新圈时数据
                        circleRecordAdapter?.update(recordCircleBeans)
                        if (recordCircleBeans.isNullOrEmpty()) {
                            layoutCircleRecord.visibility = View.GONE
                        } else {
                            layoutCircleRecord.visibility = View.VISIBLE
                        }

                        // 刷新平面图
                        setLoadAssetUrl(false);
                        initViewWebView();
                        setWebViewClient(mapDisplayRecordList);
                        setThird()
                    }
                }
            }

        }
    }

    /**
     * Lap list height: more than five items uses the fixed scrolling height; otherwise per-item
     * height times the count, never below the default. With a per-item height of 40 px and 3 laps,
     * 120 px is used only if it exceeds the default.
     */
    private fun refreshCircleListViewLayout(itemCount: Int) {
        val linearParams = layoutCircleRecord.layoutParams
        // 默认高度
        val defaultHeight = resources.getDimensionPixelSize(R.dimen.detail_circle_data_height_default)
        if (itemCount > 5) {
            linearParams.height = resources.getDimensionPixelSize(R.dimen.detail_circle_data_height)
        } else {
            val i = resources.getDimensionPixelSize(R.dimen.detail_circle_data_height_per)
            val height = i * itemCount
            if(height > defaultHeight){
                linearParams.height = height
            } else {
                linearParams.height = defaultHeight
            }
        }
        layoutCircleRecord.layoutParams = linearParams
    }

    /**
     * The start address comes from the first track point; an empty record list leaves the address
     * line untouched.
     */
    private fun requestStartAddress() {
        if (mRecordList.isNullOrEmpty()) return
        ThreadManager.getShortPool().execute {
            val latitude = mRecordList[0].latitude
            val longitude = mRecordList[0].longitude
            // Inside China the address comes from RequestGpsLocationUtil; elsewhere from the OSM
            // request, whose failure leaves the text unchanged.
            if (LanguageUtil.isChina(this)) {
                // 国内查询具体地址
                val address = RequestGpsLocationUtil.getAddress(mContext, latitude, longitude, true)
                // A null address clears the text rather than showing "null".
                runOnUiThread { tvTDetailTime.text = address ?: "" }
            } else {
                // 国外使用OSM定位查询具体地址
                OSMRequestLocationModel(object : OSMRequestLocationView {
                    override fun requestOSMLocationSuccess(city: String?) {
                        runOnUiThread { tvTDetailTime.text = city ?: "" }
                    }

                    override fun requestOSMLocationFail(msg: String?) {
                    }
                }).requestOSMLocation(latitude, longitude, 0)
            }
        }

    }

    /**
     * Returns an empty string; the route reaches the web view through setWebViewClient instead.
     */
    override fun getLatLngJson(): String {
        return ""

    }

    /**
     * Fills the header from the list bean alone, before the record file is parsed; each missing
     * field shows a dash placeholder.
     */
    private fun refreshRecordListTimeView() {
        mCycleRecordListBean ?: return
        if (mCycleRecordListBean!!.dateYear != null) {
            tvYear.text = mCycleRecordListBean!!.dateYear
        } else {
            tvYear.text = "--"
        }
        if (!StringUtils.isEmpty(mCycleRecordListBean!!.dateTime)) {
            val dateTime = mCycleRecordListBean!!.dateTime
            val calendar =  DateTimeUtil.getDateTimeWidthTimeZone(dateTime, TimeUtils.getTimeZone())
            tvDetailTime.text = calendar.toString()
        }

        if (mCycleRecordListBean!!.dayOfMonth != null) {
            if (mCycleRecordListBean!!.dateMonth != null) {
                var dateMonth = mCycleRecordListBean!!.dateMonth
                var dayOfMonth = mCycleRecordListBean!!.dayOfMonth
                // Single-digit month and day are zero-padded, so month 3 and day 7 show as
                // "03/07".
                if (dateMonth != null && dateMonth.length == 1) {
                    dateMonth = "0$dateMonth"
                }
                if (dayOfMonth != null && dayOfMonth.length == 1) {
                    dayOfMonth = "0$dayOfMonth"
                }
                tvDayMonth.text = "$dateMonth/$dayOfMonth"
            } else {
                tvDayMonth.text = "--"
            }
        } else {
            tvDayMonth.text = "--"
        }
        if (mCycleRecordListBean!!.dayOfTime != null) {
            tvDayTime.text = mCycleRecordListBean!!.dayOfTime
        } else {
            tvDayTime.text = "-"
        }
    }

    fun initViewWebView() {
        registerClickListener()
        initWebView();
        webView.visibility = View.VISIBLE
        mMapView?.visibility = View.GONE
        setFrameLayoutVisiable(View.VISIBLE)
    }

    private fun askHadMapInfo() {
        // 室内骑行或经纬度数据无效时不显示地图
        if (!mRecordList.isNullOrEmpty() && mRecordList!!.size >= 2 && (mCycleRecordListBean != null && mCycleRecordListBean!!.isIndoorCycling
            || PrevenLatLngUtil.isIndoorCyclingLatLngData(mRecordList))) {
            // isHadMap starts true and is only ever cleared, so a repeat call cannot bring the map
            // back.
            isHadMap = false
        }
        if (isHadMap) {
            rlayoutMap.visibility = View.VISIBLE
        } else {
            rlayoutMap.visibility = View.GONE
            layoutTitle.setBackgroundColor(resources.getColor(R.color.white))
            setLinearViewHeightByView(layoutTitle)
        }
        var self = this

        // Planar view, totals and charts are drawn 500 ms later on the main thread, letting the
        // visibility and layout changes above take effect first.
        Handler().postDelayed({
            self.addPlanarView()
            self.refreshTotalInfoView()
            self.refreshCharViewAfterLoadData()
        }, 500)


    }


    /**
     * All listeners point to this activity's onClick; they are registered only once the record has
     * loaded, through initViewWebView.
     */
    private fun registerClickListener() {
        findViewById<View>(R.id.img_data_info_circle_land).setOnClickListener(this)
        findViewById<View>(R.id.img_data_info_data_summary_tip).setOnClickListener(this)
        findViewById<View>(R.id.img_title_data_share).setOnClickListener(this)
        findViewById<View>(R.id.img_title_data_share1).setOnClickListener(this)
        findViewById<View>(R.id.img_title_menu).setOnClickListener(this)
        findViewById<View>(R.id.img_title_menu1).setOnClickListener(this)
        findViewById<View>(R.id.view_data_detail_map_click).setOnClickListener(this)
        findViewById<View>(R.id.img_title_back1).setOnClickListener(this)
        findViewById<View>(R.id.chart_data_info_speed).setOnClickListener(this)
        findViewById<View>(R.id.chart_data_info_altitude).setOnClickListener(this)
        findViewById<View>(R.id.chart_data_info_cadence).setOnClickListener(this)
        findViewById<View>(R.id.chart_data_info_heart).setOnClickListener(this)
        findViewById<View>(R.id.chart_data_info_temperature).setOnClickListener(this)
        findViewById<View>(R.id.chart_data_info_slope).setOnClickListener(this)
        findViewById<View>(R.id.chart_data_info_power).setOnClickListener(this)
        tvTOverView.setOnClickListener(this)
        tvTChart.setOnClickListener(this)
    }

    companion object {

        /**
         * The screen opens only when the bean's file path is non-empty and exists on disk;
         * otherwise the call does nothing and gives no feedback.
         */
        fun start(context: Context, recordListBean: CycleRecordListBean) {
            if (!StringUtils.isEmpty(recordListBean.filePath)) {
                val file = File(recordListBean.filePath!!)
                if (file.exists()) {
                    val intent = Intent(context, DataDetailInfoActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("CycleRecordListBean", recordListBean)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                }
            }
        }
    }
}
