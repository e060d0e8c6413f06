/*
 * Shows one stored cycling ride in detail. The screen receives a CycleRecordListBean through the
 * launching Intent and parses its ride and lap files on a background pool. Back on the UI thread
 * it fills the header dates, totals, MIN/AVG/MAX rows, metric charts, the lap list, a web-view
 * route display and a planar trajectory image. The mUnitForImperial flag is read once in init and
 * decides metric or imperial output everywhere after that. The share and menu windows start image
 * capture, GPX export and sharing, upload or deletion; each needs write permission and returns
 * through onRequestPermissionsResult with its own request code. Upload, token-refresh and
 * status-check results come back through the implemented view callbacks, which hide the loading
 * indicator and show toasts.
 */
package com.valdetra.smartmeter.data.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.adapter.CircleRecordAdapter
import com.valdetra.smartmeter.data.bean.LatLng
import com.valdetra.smartmeter.data.bean.OsmMarkerOverlayBean
import com.valdetra.smartmeter.data.gpx.bean.Track
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.data.impl.OnSaveGpxFileHandler
import com.valdetra.smartmeter.data.osm.overlay.WayPointsOverlay
import com.valdetra.smartmeter.data.tcx.TcxSavedUtil
import com.valdetra.smartmeter.data.util.CheckRecordUtil
import com.valdetra.smartmeter.data.util.DataUtil
import com.valdetra.smartmeter.data.util.DisplayMapRouteImgUtil
import com.valdetra.smartmeter.data.util.GPXSavedUtil
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.data.util.PrevenLatLngUtil
import com.valdetra.smartmeter.data.util.ReloadMaxOrMinADataUtil
import com.valdetra.smartmeter.data.util.SaveTokenInfoUtils
import com.valdetra.smartmeter.data.util.ShareFile
import com.valdetra.smartmeter.helper.SqlSaveRecordsUtil
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean
import com.valdetra.smartmeter.okhttp.bean.StravaUploadResultBean
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean
import com.valdetra.smartmeter.okhttp.bean.TrainingUploadStateBean
import com.valdetra.smartmeter.okhttp.impl.OSMRequestLocationView
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.okhttp.model.OSMRequestLocationModel
import com.valdetra.smartmeter.okhttp.model.RefreshTokenModel
import com.valdetra.smartmeter.okhttp.model.UploadStravaFileModel
import com.valdetra.smartmeter.okhttp.model.UploadTrainingFileModel
import com.valdetra.smartmeter.preference.PreferencesToken
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.setting.ui.AssociationThirdAppActivity
import com.valdetra.smartmeter.setting.ui.OpenStreetWebViewActivity
import com.valdetra.smartmeter.utils.DataSaveXmlUtil
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FileUtil
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.GetNavigationBarHeight
import com.valdetra.smartmeter.utils.ImageSaveUtil
import com.valdetra.smartmeter.utils.ImageUtils
import com.valdetra.smartmeter.utils.LanguageUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.PermissionDialogUtil
import com.valdetra.smartmeter.utils.PermissionSdkUtil
import com.valdetra.smartmeter.utils.RequestGpsLocationUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.widget.PlanarTrajectoryView
import com.valdetra.smartmeter.window.DataInfoSummaryWindow
import com.valdetra.smartmeter.window.ShareDataWindow
import com.valdetra.smartmeter.window.UploadDataWindow

import java.io.File
import java.util.ArrayList
import java.util.Date

import org.osmdroid.api.IMapController
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.PathOverlay

/**
 * The activity implements the click, location and upload/token callback interfaces itself, so the
 * three network models built in the field initialisers can report straight back to this instance.
 */
@SuppressLint("NonConstantResourceId", "SetTextI18n")
class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener, LocationListener,
    UploadStravaFileView, RefreshStravaTokenView, UploadTrainingFileView {
    /**
     * Entry point for callers that hold a record. It passes the bean in a Bundle and starts the
     * screen only when filePath is non-empty and names an existing file. Otherwise nothing
     * happens, so a missing ride file gives the caller no activity and no message.
     */
    companion object {
        fun start(context: Context, recordListBean: com.valdetra.smartmeter.protocol.bean.CycleRecordListBean) {
            if (!com.valdetra.smartmeter.utils.StringUtils.isEmpty(recordListBean.filePath)&&File(recordListBean.filePath).exists()){
                val intent = Intent(context, DataDetailInfoActivity::class.java)
                val bundle=Bundle()
                // The key "CycleRecordListBean" must match the key that init checks with hasExtra
                // and reads with getParcelableExtra; with any other key the screen opens with no
                // record.
                bundle.putParcelable("CycleRecordListBean", recordListBean)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
    }
    /**
     * Starts true and is cleared only by askHadMapInfo, for indoor rides or coordinate data judged
     * indoor. Nothing in this class sets it back to true.
     */
    private var isHadMap:Boolean = true
    /**
     * The location manager and the last fix are filled by initGPSLocation and onLocationChanged,
     * and displayLocationInfo reads them to recenter the map.
     */
    private  var lmgr: LocationManager? = null
    private  var lastLocation: Location? = null
    /**
     * Copied once in init from the app-wide unit view model. Every formatter and label branch in
     * this class reads it, so a unit change made while the screen is open is not reflected.
     */
    private var mUnitForImperial: Boolean = false
    /**
     * The request codes 58 to 61 each stand for one write-permission action: save picture, save
     * GPX, share GPX and upload. onRequestPermissionsResult matches them to rerun that action, so
     * they must stay distinct.
     */
    val RequestWritePermissonCode_SavePicture: Int = 58
    val RequestWritePermissonCode_SaveGPX: Int = 59
    val RequestWritePermissonCode_ShareGPX: Int = 60
    val RequestWritePermissonCode_UploadGPX: Int = 61
    /**
     * Null when the Intent carries no bean. In that case init skips all file loading, and the
     * header falls back to nothing because refreshRecordListTimeView returns early.
     */
    private var mCycleRecordListBean: com.valdetra.smartmeter.protocol.bean.CycleRecordListBean? = null
    /**
     * The parsed lap records, filled on the worker thread in init and handed to
     * circleRecordAdapter. A null value is treated as zero laps.
     */
    private var recordCircleBeans: ArrayList<com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean>? = null
    /**
     * Filled by refreshTotalInfoView from ReloadMaxOrMinADataUtil; the summary rows read indices
     * 0, 1 and 3 of it.
     */
    private var bastMMARecordList: ArrayList<com.valdetra.smartmeter.protocol.bean.CycleRecordBean>? = null
    /**
     * The ride points after PrevenLatLngUtil.getLatLng filtering, built by rebuildRoutePaht. This
     * list, not mRecordList, feeds the web-view route, the planar view, the path overlay and the
     * map markers.
     */
    private  var mapDisplayRecordList: ArrayList<com.valdetra.smartmeter.protocol.bean.CycleRecordBean>? = null
    private var circleRecordAdapter: CircleRecordAdapter? = null
    lateinit var scrollView: ScrollView
    lateinit var tvTChart: TextView
    lateinit var layoutInfoDSpeed: LinearLayout
    lateinit var layoutSpeed: LinearLayout
    lateinit var tvSpeedTitle: TextView
    lateinit var chartSpeed: LineChart
    lateinit var tvMaxSpeed:TextView
    lateinit var tvAverageSpeed:TextView
    lateinit var layoutInfoDHrm: LinearLayout
    lateinit var layoutHrm: LinearLayout
    lateinit var tvHeartRate: TextView
    lateinit var tvMaxHrm:TextView
    lateinit var tvAverageHrm:TextView
    lateinit var chartHrm: LineChart
    lateinit var layoutTemp: LinearLayout
    lateinit var tvTempTitle: TextView
    lateinit var tvAvargeTemp:TextView
    lateinit var tvAvargeTempUnit:TextView
    lateinit var chartTemperature: LineChart
    lateinit var layoutInfoDCadence: LinearLayout
    lateinit var layoutCadence: LinearLayout
    lateinit var tvMaxCadence:TextView
    lateinit var tvAverageCadence:TextView
    lateinit var chartCadence: LineChart
    lateinit var layoutInfoDPower: LinearLayout
    lateinit var layoutPower: LinearLayout
    lateinit var tvMaxPower:TextView
    lateinit var tvAveragePower:TextView
    lateinit var chartPower: LineChart
    lateinit var layoutAltitude: LinearLayout
    lateinit var layoutInfoAltitude: LinearLayout
    lateinit var tvMaxAltitude:TextView
    lateinit var tvAverageAltitude:TextView
    lateinit var tvAltitudeTitle: TextView
    lateinit var chartAlitude: LineChart
    lateinit var layoutSlope: LinearLayout
    lateinit var tvMinSlope:TextView
    lateinit var tvMaxSlope:TextView
    lateinit var chartSlope: LineChart
    lateinit var tvYear: TextView
    lateinit var tvDayMonth: TextView
    lateinit var tvDayTime: TextView
    lateinit var tvDetailTime: TextView
    lateinit var tvTDetailTime: TextView
    lateinit var tvInfoDSpeedTUnit: TextView
    lateinit var tvTotalDTime: TextView
    lateinit var tvTotalDMileage: TextView
    lateinit var tvTotalDMileageUnit: TextView
    lateinit var tvTotalClimb:TextView
    lateinit var tvTotalClimbUnit: TextView
    lateinit var tvTotalCal:TextView
    lateinit var tvInfoDAltitudeUnit: TextView
    lateinit var tvTotalDecline:TextView
    lateinit var tvTotalDeclineUnit: TextView
    lateinit var tvTOverView: TextView
    lateinit var layoutHeadTop: LinearLayout
    /**title*/
    lateinit var layoutTitle: LinearLayout
    /**
     * Created on first use in showDataSummaryWindow and reused for later taps.
     */
    private var dataSummaryWindow: DataInfoSummaryWindow?=null
    lateinit var rlayoutPerInfo:LinearLayout
    lateinit var layoutCircleRecord:LinearLayout
    lateinit var recyclerViewCircle: RecyclerView
    lateinit var viewDiv: View
    lateinit var rlayoutTitleMap:RelativeLayout
    lateinit var rlayoutTItle:RelativeLayout
    lateinit var rlayoutMap:RelativeLayout
    //osmdroid
    private var mMapView: MapView? = null
    /**
     * Taken from mMapView in init; moveToPosition and displayLocationInfo dereference it with !!,
     * so they must not run before init.
     */
    private  var mController: IMapController? = null
    /**
     * Built only in createOverlays. addRoutePath returns at once while it is null.
     */
    private var pathOverlay: PathOverlay? = null
    private var wayPointsOverlay: WayPointsOverlay? = null
    /**图表*/
    lateinit var planarTrajectoryView: PlanarTrajectoryView
    /**
     * Created on first use. showShareDataWin installs a new click listener on each call.
     */
    private var shareDataWind: ShareDataWindow? = null
    /**
     * Each model is handed this activity as its callback view when the activity object is
     * constructed, before init runs.
     */
    private val mUploadStravaFileModel=UploadStravaFileModel(this)
    private val mUploadTrainingFileModel=UploadTrainingFileModel(this)
    private val mRefreshTokenModel=RefreshTokenModel(this)
    private  var uploadDataWindow:UploadDataWindow?=null
    /**
     * Holds the GPX export path for this ride, or null if none is known. A non-empty value makes
     * "save GPX" show an already-saved toast, makes sharing reuse the file, and lets uploadGpxFile
     * upload directly instead of exporting first.
     */
    private var mGPXFilePath:String?=null
    /**
     * Keeps the most recent response from the upload request; onUploadStateResult overwrites it.
     */
    private  var mStravaUploadResultBean: StravaUploadResultBean?=null
    /**
     * Assigned in init before osmdroid's Configuration.load, which reads its settings from it;
     * initMapView later reads the keep-screen-on flag from the same preferences.
     */
    private lateinit var prefs:SharedPreferences

    override fun contentViewId() = R.layout.activity_data_detail_info

    /**
     * Setup runs in a fixed order. The record comes from the Intent, then the unit flag, view
     * lookup and osmdroid configuration, then the lap adapter, the header dates and finally
     * background parsing. Each later step depends on the fields that the earlier steps assign.
     */
    override fun init(savedInstanceState: Bundle?) {
        if (intent.hasExtra("CycleRecordListBean")) {
            mCycleRecordListBean = intent.getParcelableExtra("CycleRecordListBean")
        }
        // The comparison with true means a null LiveData value is treated as metric.
        mUnitForImperial = (application as App).getAppUnitViewModel().mUnitForImperial.value == true
        // Must come before any use of the lateinit view fields. refreshRecordListTimeView and the
        // adapter assignment below would otherwise throw.
        findView()
        webView = findViewById(R.id.webView_detail)
        val context = this

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // osmdroid reads its configuration here, before the MapView below is used.
        Configuration.getInstance().load(context, prefs);


        mMapView = findViewById(R.id.myOSMmapview)
        // Assumes the layout contains myOSMmapview; the !! throws if the id is missing from
        // activity_data_detail_info.
        mMapView!!.setMultiTouchControls(true)
        mController = mMapView!!.controller


        circleRecordAdapter = CircleRecordAdapter(context, mUnitForImperial)
        recyclerViewCircle.adapter = circleRecordAdapter

        // The header date fields come only from the bean, so they are filled at once, before the
        // slower file parsing starts.
        refreshRecordListTimeView()
        if (mCycleRecordListBean != null) {

            val filePath = mCycleRecordListBean!!.filePath
            if (!StringUtils.isEmpty(filePath)) {
                // An earlier GPX export for this ride is remembered only if the path is non-empty
                // and is a regular file. This lets the share and upload actions skip a new export.
                val gPXFilePath = GPXSavedUtil.getGPXFilePath(mContext, filePath)
                if (!StringUtils.isEmpty(gPXFilePath) && File(gPXFilePath).isFile) {
                    mGPXFilePath = gPXFilePath
                }
                LogUtil.e("=====获取到的路径=======gPXFilePath=$gPXFilePath=======filePath=$filePath")
                // Parsing runs on the short thread pool so the UI thread is not blocked. If
                // parserDetailRecord returns null the block stops here, and the screen keeps only
                // the header and no charts, map or laps.
                ThreadManager.getShortPool().execute {
                    mRecordList = LoadRecordDataUtil.getInstance(context).parserDetailRecord(filePath!!)
                    if (mRecordList == null) return@execute
                    recordCircleBeans =
                        LoadRecordDataUtil.getInstance(context).parserRecordCircle(filePath!!)

                    // Runs on the worker thread before the UI block is posted, so
                    // mapDisplayRecordList is ready for setWebViewClient and for the delayed
                    // addPlanarView call.
                    rebuildRoutePaht()
                    // All view changes that depend on the parsed data are posted here together,
                    // because the views can only be changed on the UI thread.
                    runOnUiThread {
                        askHadMapInfo()//显示图表
                        requestStartAddress()
                        // 刷新圈时数据
                        circleRecordAdapter?.update(recordCircleBeans)
                        // A null lap list counts as zero items, which gives the default height.
                        // The container is then hidden just below anyway.
                        refreshCircleListViewLayout(recordCircleBeans?.size ?: 0)
                        if (recordCircleBeans.isNullOrEmpty()) {
                            layoutCircleRecord.visibility = View.GONE
                        } else {
                            layoutCircleRecord.visibility = View.VISIBLE
                        }

                        // 刷新平面图
                        setLoadAssetUrl(false);
                        // Shows the web view in place of the osmdroid map and registers the click
                        // listeners. The buttons therefore respond only after parsing has
                        // succeeded. setWebViewClient then receives the filtered route points.
                        initViewWebView();
                        setWebViewClient(mapDisplayRecordList);
                        setThird()
                    }
                }
            }

        }
    }

    /**
     * Sizes the lap-list container by item count. More than 5 items use the fixed
     * detail_circle_data_height. Otherwise the height is per-item height times count, but never
     * below the default. For example, with a per-item height of 40px and a default of 100px, 2
     * laps give 80px, which is raised to 100px, and 4 laps give 160px. Zero laps give the default.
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
     * Looks up a street address for the first recorded point and shows it in tvTDetailTime. It
     * returns without doing anything when mRecordList is null or empty, so reading index 0 below
     * is always in range.
     */
    private fun requestStartAddress() {
        if (mRecordList.isNullOrEmpty()) return
        ThreadManager.getShortPool().execute {
            val latitude = mRecordList[0].latitude
            val longitude = mRecordList[0].longitude
            // On a China locale the address comes from RequestGpsLocationUtil on this worker
            // thread and is posted to the UI, with null shown as an empty string. Otherwise the
            // OSM model is asked, and its result goes to an OsmStartAddressCallback that wraps
            // this activity.
            if (LanguageUtil.isChina(this)) {
                // 国内查询具体地址
                val address = RequestGpsLocationUtil.getAddress(mContext, latitude, longitude, true)
                runOnUiThread { tvTDetailTime.text = address ?: "" }
            } else {
                // 国外使用OSM定位查询具体地址
                OSMRequestLocationModel(OsmStartAddressCallback(this)).requestOSMLocation(latitude, longitude, 0)
            }
        }

    }

    /**
     * Returns an empty string on every call. The route points reach the web view through
     * setWebViewClient(mapDisplayRecordList) in init.
     */
    override fun getLatLngJson(): String {
        return ""

    }

    /**
     * Fills the year, month/day, time-of-day and full date-time header from the bean. Missing
     * parts show "--" for year and month/day and "-" for time. An empty dateTime leaves
     * tvDetailTime as the layout sets it.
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
            // The stored dateTime is converted to the device's current time zone before display;
            // the text shown is whatever toString of the returned value gives.
            val calendar =  DateTimeUtil.getDateTimeWidthTimeZone(dateTime, TimeUtils.getTimeZone())
            tvDetailTime.text = calendar.toString()
        }

        // Month/day needs both fields. A null in either shows "--". Single-digit parts get a
        // leading zero, so month "3" and day "7" show as "03/07", while "12" and "25" show
        // unchanged as "12/25".
        if (mCycleRecordListBean!!.dayOfMonth != null) {
            if (mCycleRecordListBean!!.dateMonth != null) {
                var dateMonth = mCycleRecordListBean!!.dateMonth
                var dayOfMonth = mCycleRecordListBean!!.dayOfMonth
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

    /**
     * Makes the web view the visible route display and hides the osmdroid MapView. It also
     * registers the click listeners, so it is expected to run once after the data loads.
     */
    fun initViewWebView() {
        registerClickListener()
        initWebView();
        webView.visibility = View.VISIBLE
        mMapView?.visibility = View.GONE
        setFrameLayoutVisiable(View.VISIBLE)
    }

    /**
     * Decides whether the map area is shown, then schedules the planar view, totals and charts.
     */
    private fun askHadMapInfo() {
        // 室内骑行或经纬度数据无效时不显示地图
        if (!mRecordList.isNullOrEmpty() && mRecordList!!.size >= 2 && (mCycleRecordListBean != null && mCycleRecordListBean!!.isIndoorCycling
            || PrevenLatLngUtil.isIndoorCyclingLatLngData(mRecordList))) {
            // By operator precedence the test needs at least two records, and then either an
            // indoor bean or coordinates judged indoor. With zero or one record the map stays
            // visible whatever the flags say.
            isHadMap = false
        }
        if (isHadMap) {
            rlayoutMap.visibility = View.VISIBLE
        } else {
            rlayoutMap.visibility = View.GONE
            // With the map gone, the title bar gets a white background and
            // setLinearViewHeightByView adjusts its height.
            layoutTitle.setBackgroundColor(resources.getColor(R.color.white))
            setLinearViewHeightByView(layoutTitle)
        }
        var self = this

        // The three refreshes run 500 ms later on the main looper, since this method is called
        // inside runOnUiThread. By then mRecordList and mapDisplayRecordList have already been set
        // on the worker thread.
        Handler().postDelayed({
            self.addPlanarView()
            self.refreshTotalInfoView()
            self.refreshCharViewAfterLoadData()
        }, 500)


    }


    /**
     * Registers this activity as listener for the title, share, menu, map and chart views. Every
     * id registered here has a branch in onClick; the overview and chart tab ids are reached
     * through tvTOverView and tvTChart.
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

    /**
     * The record's file path is read once, so each chart branch can skip its launch when there is
     * no bean. The map branch also rejects an empty path.
     */
    override fun onClick(v: View?) {
        val filePath = if (mCycleRecordListBean != null) mCycleRecordListBean!!.filePath else null

        when (v?.id) {
            R.id.img_data_info_circle_land -> {
                CircleCountHActivity.start(this)
            }

            R.id.img_data_info_data_summary_tip -> showDataSummaryWindow()

            R.id.btn_title_data_overview -> {
                scrollView.smoothScrollTo(0, 0)
            }

            R.id.btn_title_data_chart -> {
                // Scrolls so that the divider above the charts lands just below the title area.
                // For example, a divider top of 1200px and a data_info_chart_margetop of 60px
                // scroll to y = 1140.
                val scrollY = viewDiv.getTop() - resources.getDimensionPixelOffset(R.dimen.data_info_chart_margetop)
                scrollView.smoothScrollTo(0, scrollY)
            }

            R.id.img_title_data_share1, R.id.img_title_data_share -> showShareDataWin()

            R.id.img_title_menu1, R.id.img_title_menu -> showUploadDataWin()

            //chart click
            R.id.chart_data_info_speed -> {
                if (filePath != null) {
                    // Each chart tap opens DataChartActivity with that chart's DataUtil type
                    // constant and the same ride file, so the full-screen chart reparses the file
                    // itself.
                    DataChartActivity.start(this, DataUtil.Chart_Speed, filePath)
                }
            }

            R.id.chart_data_info_altitude -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.Chart_Altitude, filePath)
                }
            }

            R.id.chart_data_info_cadence -> {
                if (filePath != null) {
                    // The cadence chart is opened with the DataUtil.Chart_Calender constant, the
                    // same constant refreshCharViewAfterLoadData uses to draw cadence.
                    DataChartActivity.start(this, DataUtil.Chart_Calender, filePath)
                }
            }

            R.id.chart_data_info_heart -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.Chart_Hrm, filePath)
                }
            }

            R.id.chart_data_info_power -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.Chart_Power, filePath)
                }
            }

            R.id.chart_data_info_temperature -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.Chart_Temperature, filePath)
                }
            }

            R.id.chart_data_info_slope -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.Chart_Slope, filePath)
                }
            }

            R.id.view_data_detail_map_click -> {
                if (StringUtils.isEmpty(filePath)) return
                OpenStreetWebViewActivity.start(this, filePath!!)
            }

            //title click
            R.id.img_title_back1 -> finish()
        }
    }

    /**
     * Draws six charts from the same mRecordList. Each call passes the container layout, a
     * DataUtil chart type, the chart view, a unit label, a line colour, a second colour and a
     * gradient fill; DataUtil.displayCharView decides how each is drawn.
     */
    private fun refreshCharViewAfterLoadData() {
        // Only the speed and altitude charts get mUnitForImperial; the other charts are drawn
        // without the unit flag.
        DataUtil.displayCharView(
            layoutSpeed,
            mRecordList,
            DataUtil.Chart_Speed,
            chartSpeed,
            getString(R.string.km_en),
            resources.getColor(R.color.blue_map_line),
            resources.getColor(R.color.blue_map_line),
            resources.getDrawable(R.drawable.bg_gradient_blue_map, null),
            mUnitForImperial
        )

        DataUtil.displayCharView(
            layoutAltitude,
            mRecordList,
            DataUtil.Chart_Altitude,
            chartAlitude,
            getString(R.string.m_en),
            resources.getColor(R.color.green_chart_speed_30),
            resources.getColor(R.color.green_01c98c),
            resources.getDrawable(R.drawable.bg_gradient_blue_58cbf1, null),
            mUnitForImperial
        )

        DataUtil.displayCharView(
            layoutCadence,
            mRecordList,
            DataUtil.Chart_Calender,
            chartCadence,
            getString(R.string.km_en),
            resources.getColor(R.color.orange_faa037),
            resources.getColor(R.color.orange_faa037),
            resources.getDrawable(R.drawable.bg_gradient_orange_faa037, null)
        )

        DataUtil.displayCharView(
            layoutHrm,
            mRecordList,
            DataUtil.Chart_Hrm,
            chartHrm,
            getString(R.string.km_en),
            resources.getColor(R.color.red_ed5959),
            resources.getColor(R.color.red_ed5959),
            resources.getDrawable(R.drawable.bg_gradient_red_ed5959, null)
        )
        DataUtil.displayCharView(
            layoutPower,
            mRecordList,
            DataUtil.Chart_Power,
            chartPower,
            getString(R.string.m_en),
            resources.getColor(R.color.color_power),
            resources.getColor(R.color.color_power),
            resources.getDrawable(R.drawable.bg_gradient_power, null)
        )
        DataUtil.displayCharView(
            layoutSlope,
            mRecordList,
            DataUtil.Chart_Slope,
            chartSlope,
            getString(R.string.km_en),
            resources.getColor(R.color.color_slope),
            resources.getColor(R.color.color_slope),
            resources.getDrawable(R.drawable.bg_gradient_slop, null)
        )
    }

    // Fills the totals, unit labels and MIN/AVG/MAX rows; in bastMMARecordList
    // index 0 holds the maxima, 1 the minima and 3 the averages.
    private fun refreshTotalInfoView() {
        // The rebuilt list must hold at least four entries, because indices 0, 1 and 3 are read
        // below. With fewer, or null, the method returns before anything is written, and the
        // totals and unit labels keep their layout text.
        bastMMARecordList=ReloadMaxOrMinADataUtil().rebuildMaxOrMinData(mRecordList)
        if(bastMMARecordList.isNullOrEmpty()||bastMMARecordList!!.size<4){
            return
        }
        if (null != mCycleRecordListBean) {
            // The bean's temperature is shown in Celsius as stored, or converted to Fahrenheit and
            // formatted. A null shows "0" in both unit modes.
            if (mCycleRecordListBean!!.temperature!=null) {
                // A true mUnitForImperial selects imperial output throughout this method:
                // Fahrenheit, miles, feet and mph.
                if(mUnitForImperial) {
                    tvAvargeTemp.text = FormatUtil.format(NumberUtil.tempCToF(mCycleRecordListBean!!.temperature!!))
                }else{
                    tvAvargeTemp.text =  mCycleRecordListBean!!.temperature!!.toString()
                }
            }else{
                tvAvargeTemp.text = "0"
            }
            // totalDrivingTime is in seconds and getTimeFromStamp takes milliseconds. For example,
            // 3725 s becomes 3,725,000 ms.
            tvTotalDTime.text = TimeUtils.getTimeFromStamp(mCycleRecordListBean!!.totalDrivingTime * 1000L)
            if(mCycleRecordListBean!!.totalDrivingMileage!=null) {
                if(mUnitForImperial) {
                    // Mileage is stored in kilometres. Imperial converts it to miles before
                    // formatting, and metric only formats it. A null shows "0".
                    tvTotalDMileage.text = FormatUtil.format(NumberUtil.kilometerToMile(mCycleRecordListBean!!.totalDrivingMileage!!))
                }else{
                    tvTotalDMileage.text = FormatUtil.format(mCycleRecordListBean!!.totalDrivingMileage!!)
                }
            }else{
                tvTotalDMileage.text = "0"
            }
            // Calories have no unit conversion and print as stored, or "0" when null.
            if(mCycleRecordListBean!!.totalCalorie!=null) {
                tvTotalCal.text = mCycleRecordListBean!!.totalCalorie!!.toString()
            }else{
                tvTotalCal.text = "0"
            }
            // Decline and climb are stored in metres. Imperial converts them to feet and formats;
            // metric prints the raw value unformatted.
            if(mCycleRecordListBean!!.totalDecline!=null) {
                if(mUnitForImperial) {
                    tvTotalDecline.text = FormatUtil.format(NumberUtil.metreToFoot(mCycleRecordListBean!!.totalDecline!!))
                }else{
                    tvTotalDecline.text = mCycleRecordListBean!!.totalDecline!!.toString()
                }
            }else{
                tvTotalDecline.text = "0"
            }
            if(mCycleRecordListBean!!.totalClimb!=null) {
                if(mUnitForImperial) {
                    tvTotalClimb.text = FormatUtil.format(NumberUtil.metreToFoot(mCycleRecordListBean!!.totalClimb!!))
                }else{
                    tvTotalClimb.text = mCycleRecordListBean!!.totalClimb!!.toString()
                }
            }else{
                tvTotalClimb.text = "0"
            }

            // The bean's average and fastest speed go through checkValueNotNullWidthUnit, so a
            // null prints "-" and imperial mode converts them.
            tvAverageSpeed.text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.averageSpeed)
            tvMaxSpeed.text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.fastestSpeed)
            (layoutInfoDSpeed.getChildAt(2) as TextView).text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.averageSpeed)
            (layoutInfoDSpeed.getChildAt(3) as TextView).text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.fastestSpeed)
        }
        // The mileage, decline, climb and temperature captions each take a unit string formatted
        // into one shared template.
        if(mUnitForImperial) {
            tvTotalDMileageUnit.text = getString(R.string.riding_mileage,getString(R.string.unit_mi))
            tvTotalDeclineUnit.text = getString(R.string.total_decline_m,getString(R.string.unit_ft))
            tvTotalClimbUnit.text = getString(R.string.total_climb_m,getString(R.string.unit_ft))
            tvAvargeTempUnit.text = getString(R.string.average_tempeter_c,getString(R.string.unit_f))

        }else{
            tvTotalDMileageUnit.text = getString(R.string.riding_mileage,getString(R.string.km_en))
            tvTotalDeclineUnit.text = getString(R.string.total_decline_m,getString(R.string.m_en))
            tvTotalClimbUnit.text = getString(R.string.total_climb_m,getString(R.string.m_en))
            tvAvargeTempUnit.text = getString(R.string.average_tempeter_c,getString(R.string.unit_c))
        }
        // Each row is cast by child index 1 to 3, so the childCount check keeps getChildAt from
        // returning null for a layout with fewer children.
        if (layoutInfoDSpeed.childCount>=4) {         //  MIN
            (layoutInfoDSpeed.getChildAt(1) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(1).speed)
        }

        if (layoutInfoAltitude.childCount>=4) {         //  MIN - AVG - MAX
            (layoutInfoAltitude.getChildAt(1) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(1).altitude)
            (layoutInfoAltitude.getChildAt(2) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(3).altitude)
            (layoutInfoAltitude.getChildAt(3) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(0).altitude)
        }
        // Heart rate, power and cadence use checkValueNotNull, which does no unit conversion in
        // either mode.
        if (layoutInfoDHrm.childCount>=4) {         // MIN - AVG - MAX
            (layoutInfoDHrm.getChildAt(1) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(1).hrmValue)
            (layoutInfoDHrm.getChildAt(2) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(3).hrmValue)
            (layoutInfoDHrm.getChildAt(3) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(0).hrmValue)
        }
        if (layoutInfoDPower.childCount>=4) {         //  MIN - AVG - MAX
            (layoutInfoDPower.getChildAt(1) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(1).power)
            (layoutInfoDPower.getChildAt(2) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(3).power)
            (layoutInfoDPower.getChildAt(3) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(0).power)
        }
        if (layoutInfoDCadence.childCount>=4) {         //  MIN - AVG - MAX
            (layoutInfoDCadence.getChildAt(1) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(1).cadence)
            (layoutInfoDCadence.getChildAt(2) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(3).cadence)
            (layoutInfoDCadence.getChildAt(3) as TextView).text=checkValueNotNull(bastMMARecordList!!.get(0).cadence)
        }

        // The summary card above the charts repeats the AVG and MAX values from the rows. Slope
        // shows MIN and MAX instead.
        tvAverageAltitude.text=  checkValueNotNullWidthUnit(bastMMARecordList!!.get(3).altitude)
        tvMaxAltitude.text=  checkValueNotNullWidthUnit(bastMMARecordList!!.get(0).altitude)

        tvAverageCadence.text=checkValueNotNull(bastMMARecordList!!.get(3).cadence)
        tvMaxCadence.text=checkValueNotNull(bastMMARecordList!!.get(0).cadence)

        tvAverageHrm.text=checkValueNotNull(bastMMARecordList!!.get(3).hrmValue)
        tvMaxHrm.text=checkValueNotNull(bastMMARecordList!!.get(0).hrmValue)

        tvMinSlope.text=checkValueNotNull(bastMMARecordList!!.get(1).slope)
        tvMaxSlope.text=checkValueNotNull(bastMMARecordList!!.get(0).slope)

        tvAveragePower.text=checkValueNotNull(bastMMARecordList!!.get(3).power)
        tvMaxPower.text=checkValueNotNull(bastMMARecordList!!.get(0).power)

        // Null values become 0f, so a metric with no samples gives 0, 0, 0 and its row is hidden.
        // For example, heart rate 90/130/170 stays visible, while power 0/0/0 is hidden.
        checkDataInfoVisiable(layoutInfoDSpeed,bastMMARecordList!!.get(1).speed, bastMMARecordList!!.get(3).speed,  bastMMARecordList!!.get(0).speed)
        checkDataInfoVisiable(layoutInfoAltitude,bastMMARecordList!!.get(1).altitude?.toFloat()?:0f, bastMMARecordList!!.get(3).altitude?.toFloat()?:0f,  bastMMARecordList!!.get(0).altitude?.toFloat()?:0f)
        checkDataInfoVisiable(layoutInfoDHrm,bastMMARecordList!!.get(1).hrmValue?.toFloat()?:0f, bastMMARecordList!!.get(3).hrmValue?.toFloat()?:0f,  bastMMARecordList!!.get(0).hrmValue?.toFloat()?:0f)
        checkDataInfoVisiable(layoutInfoDPower,bastMMARecordList!!.get(1).power?.toFloat()?:0f, bastMMARecordList!!.get(3).power?.toFloat()?:0f,  bastMMARecordList!!.get(0).power?.toFloat()?:0f)
        checkDataInfoVisiable(layoutInfoDCadence,bastMMARecordList!!.get(1).cadence?.toFloat()?:0f, bastMMARecordList!!.get(3).cadence?.toFloat()?:0f,  bastMMARecordList!!.get(0).cadence?.toFloat()?:0f)

        // Must run after the visibility checks, because the alternating backgrounds are assigned
        // only to rows that ended up visible.
        setDataInfoBg()

        // Only imperial mode rewrites the speed and altitude unit labels; in metric mode they keep
        // the layout's text. The chart titles are set in both modes.
        if(mUnitForImperial) {
            tvInfoDSpeedTUnit.text = getString(R.string.mile_h)
            tvInfoDAltitudeUnit.text = getString(R.string.ft_unit)

            tvSpeedTitle.text = getString(R.string.speed_km_h,getString(R.string.unit_mph))
            tvAltitudeTitle.text = getString(R.string.altitude_m,getString(R.string.unit_ft))
            tvTempTitle.text = getString(R.string.temperature_centigrade,getString(R.string.unit_f))

        }else{
            tvSpeedTitle.text = getString(R.string.speed_km_h,getString(R.string.km_h_en))
            tvAltitudeTitle.text = getString(R.string.altitude_m,getString(R.string.m_en))
            tvTempTitle.text = getString(R.string.temperature_centigrade,getString(R.string.unit_c))
        }
    }

    /**
     * Check Data Visiable
     * If two data are equal,do not display
     */
    private fun checkDataInfoVisiable(
        mView: View?, minValue: Float?, averageValue: Float?, maxValue: Float?): Boolean {
        // A row shows only when all three values are non-null and min differs from max; the return
        // value reports this. For example, (5, 10, 20) shows, (7, 7, 7) hides although the average
        // is present, and (null, 3, 4) hides.
        if (minValue != null && maxValue != null && averageValue != null && maxValue != minValue) {
            if (minValue == 0f && maxValue == 0f && averageValue == 0f) {
                mView!!.visibility = View.GONE
                return false
            }
            mView!!.visibility = View.VISIBLE
            return true
        }
        mView?.visibility = View.GONE
        return false
    }

    /**
     * Gives the visible rows alternating backgrounds, starting with gray_bg. With every row
     * visible the order is speed gray, altitude white, heart rate gray, power white, cadence gray.
     * With speed hidden, altitude becomes gray because the flag is still at its starting value. A
     * hidden row keeps whatever background it had.
     */
    private fun setDataInfoBg() {
        var isWhiteBg = true
        if (layoutInfoDSpeed.visibility == View.VISIBLE) {
            layoutInfoDSpeed.setBackgroundColor(getColor(R.color.gray_bg))
            isWhiteBg = false
        }
        if (layoutInfoAltitude.visibility == View.VISIBLE) {
            layoutInfoAltitude.setBackgroundColor(getColor(if (isWhiteBg)
                R.color.gray_bg
            else
                R.color.white))
            isWhiteBg = !isWhiteBg
        }
        if (layoutInfoDHrm.visibility == View.VISIBLE) {
            layoutInfoDHrm.setBackgroundColor(getColor(if (isWhiteBg)
                R.color.gray_bg
            else
                R.color.white))
            isWhiteBg = !isWhiteBg
        }
        if (layoutInfoDPower.visibility == View.VISIBLE) {
            layoutInfoDPower.setBackgroundColor(getColor(if (isWhiteBg)
                R.color.gray_bg
            else
                R.color.white))
            isWhiteBg = !isWhiteBg
        }
        if (layoutInfoDCadence.visibility == View.VISIBLE) {
            layoutInfoDCadence.setBackgroundColor(getColor(if (isWhiteBg)
                R.color.gray_bg
            else
                R.color.white))
        }
    }

    /**
     * Integer readings print as plain decimals with no formatting, and null prints "-".
     */
    private fun checkValueNotNull(value: Int?): String {
        return when {
            value == null -> "-"
            else -> value.toString()
        }
    }

    /**
     * A true mUnitForImperial converts metres to feet here, for the imperial display.
     */
    private fun checkValueNotNullWidthUnit(value: Int?): String {
        // The null check comes before the unit branch, so a missing value shows "-" in imperial
        // mode too.
        return when {
            value == null -> "-"
            mUnitForImperial -> FormatUtil.format(NumberUtil.metreToFoot(value.toInt()))
            else -> value.toString()
        }
    }

    /**
     * Float readings go through FormatUtil.format so they share its decimal style; null prints
     * "-".
     */
    private fun checkValueNotNull(value: Float?): String {
        return when {
            value == null -> "-"
            else -> FormatUtil.format(value)
        }
    }

    /**
     * The Float overload treats its value as kilometres, or km/h for speeds, and imperial converts
     * it with kilometerToMile before formatting. The Int overload instead converts metres to feet.
     */
    private fun checkValueNotNullWidthUnit(value: Float?): String {
        return when {
            value == null -> "-"
            mUnitForImperial -> FormatUtil.format(NumberUtil.kilometerToMile(value))
            else -> FormatUtil.format(value)
        }
    }

    /**
     * Save Data Detail Screen Display Share Image
     */
    private fun saveShareImage() {
        // Shows the loading indicator, then builds the image on the short pool. hideLoading runs
        // on the UI thread whether or not a file was produced.
        val layoutDataDetailInfo: View = findViewById(R.id.layout_data_detail_info)
        showLoading()
        val activity = this
        ThreadManager.getShortPool().execute {
            // Combines the header and the seven metric sections, including the temperature
            // section, into one image, and returns its path or an empty value.
            val savedSharePicPath = ImageUtils.dataDetailViewSaveToImage(
                activity,
                layoutHeadTop,
                layoutSpeed,
                layoutAltitude,
                layoutCadence,
                layoutHrm,
                layoutTemp,
                layoutSlope,
                layoutPower
            )
            activity.runOnUiThread {
                // Only a non-empty path leads to the broadcast, the success toast and the share
                // sheet. On failure the indicator just disappears, with no message.
                if (!StringUtils.isEmpty(savedSharePicPath)) {
                    ImageUtils.sendBroadcastAfterCreatePicture(mContext, savedSharePicPath)
                    Utils.showToast(getString(R.string.saved_picture_success))
                    ShareFile.shareImageFile(mContext, savedSharePicPath)
                }
                hideLoading()
            }
        }
    }

    /**
     * Save RecordList Data To GPX File
     */
    private fun saveGPXFile(isNeedShare: Boolean, isNeedUpload: Boolean) {
        // Returns before showLoading when getGPXData has no track, so an empty ride gives no
        // indicator and no message. The save time is taken from now on the calling thread.
        val track = getGPXData() ?: return
        showLoading()
        val saveTime = TimeUtils.getTZTimeByData(Date(System.currentTimeMillis()))
        LogUtil.e("--开始保存GPX文件--")
        val activity = this
        ThreadManager.getShortPool().execute {
            // The file name is derived from the ride's filePath. A null temperature becomes 0 and
            // a fractional one is truncated by toInt. The handler gets the upload and share flags
            // in that order, which is the reverse of this method's parameters.
            GPXSavedUtil.saveWidthGpx(
                activity, track, saveTime,
                GPXSavedUtil.getFileNameWidthSystemTime(mCycleRecordListBean!!.filePath),
                mCycleRecordListBean!!.temperature?.toInt() ?: 0,
                DataDetailInfoSaveGpxHandler1(activity, isNeedUpload, isNeedShare)
            )
        }
    }

    /**
     * Save RecordList Data To TCX File
     */
    private fun saveTcxFile(
        activity: DataDetailInfoActivity,
        track: Track, saveTime: String,
        isNeedUpload: Boolean, isNeedShare: Boolean
    ) {
        // Takes the same arguments as saveGPXFile but runs on the caller's thread with no loading
        // indicator. The activity is passed in, and it needs a non-null mCycleRecordListBean.
        TcxSavedUtil.saveWidthTcx(
            activity, track, saveTime,
            TcxSavedUtil.getFileNameWidthSystemTime(activity.mCycleRecordListBean!!.filePath),
            activity.mCycleRecordListBean!!.temperature?.toInt() ?: 0,
            DataDetailInfoSaveGpxHandler1(activity, isNeedUpload, isNeedShare)
        )
    }

    /**
     * A null or empty path is ignored, so an earlier stored export path is not cleared by a save
     * that produced no file.
     */
    internal fun saveGPxFilePath(filePath: String?) {
        if (!StringUtils.isEmpty(filePath)) {
            mGPXFilePath = filePath
        }
    }

    /**
     * Builds one Track with one segment holding a point per non-null record. It returns null when
     * mRecordList is null or empty or when there is no bean.
     */
    private fun getGPXData(): Track? {
        var track: Track? = null
        if (mRecordList != null && !mRecordList!!.isEmpty() && mCycleRecordListBean != null) {

            val trackSegmentList: List<TrackSegment> = ArrayList()
            var trackPointList: ArrayList<TrackPoint> = ArrayList()

            if (mRecordList!!.size == 0) {
                return null
            }

            for (bean in mRecordList!!) {
                if (bean != null) {

                    // A point's time is the ride start, parsed to the minute, plus that record's
                    // drivingTime in seconds. For example, a start of 08:30 and drivingTime 95
                    // give 08:31:35 on the same day. The string is then parsed back into a Date so
                    // the point carries both forms.
                    val dateTime4Save = DateTimeUtil.getDateToString(
                        DateTimeUtil.getDates(
                            mCycleRecordListBean!!.dateTime,
                            "yyyy-MM-dd HH:mm"
                        ).time + bean.drivingTime * 1000, "yyyy-MM-dd HH:mm:ss"
                    )
                    val time4Save = DateTimeUtil.getDates(dateTime4Save, "yyyy-MM-dd HH:mm:ss")

                    // Missing altitude, temperature, heart rate, cadence and power become 0 in the
                    // exported point, not gaps.
                    val trackPoint = TrackPoint(
                        bean.latitude,
                        bean.longitude,
                        (bean.altitude ?: 0.0).toDouble(),
                        time4Save, dateTime4Save,
                        bean.temperature ?: 0,
                        bean.hrmValue ?: 0,
                        bean.cadence ?: 0,
                        bean.power ?: 0
                    )
                    trackPointList.add(trackPoint)
                }
            }

            val trackSegment = TrackSegment()
            trackSegment.points = trackPointList
            (trackSegmentList as ArrayList<TrackSegment>).add(trackSegment)
            track = Track()
            track.segments = trackSegmentList
        }
        return track
    }


    /**
     * Create PathOverlay And Plot Route
     */
    private fun createOverlays() {
        // The route line width is 6 density units in pixels. For example, a density of 2.0 gives a
        // 12px line.
        if (mMapView == null) return
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        pathOverlay = PathOverlay(
            resources.getColor(R.color.blue_map_paint), metrics.density * 6, this)
        addRoutePath()
    }

    /**
     * Places start and end markers on the route. A one-point list gets both markers at the same
     * spot, and a null first or last entry skips that marker.
     */
    private fun addPathMarker(recordList: ArrayList<CycleRecordBean>?) {
        if (recordList != null && !recordList.isEmpty()) {
            val wayPointsList = ArrayList<OsmMarkerOverlayBean>()
            val firstPoint = recordList[0]
            val lastPoint: CycleRecordBean = recordList[recordList.size - 1]
            // Add Start Point Marker
            if (firstPoint != null) {
                val wayPoints = OsmMarkerOverlayBean()
                wayPoints.latitude = firstPoint.latitude
                wayPoints.longitude = firstPoint.longitude
                wayPoints.drawable = resources.getDrawable(R.mipmap.ic_map_start)
                wayPointsList.add(wayPoints)
            }
            // Add End Point Marker
            if (lastPoint != null) {
                val wayPoints = OsmMarkerOverlayBean()
                wayPoints.latitude = lastPoint.latitude
                wayPoints.longitude = lastPoint.longitude
                wayPoints.drawable = resources.getDrawable(R.mipmap.ic_map_end)
                wayPointsList.add(wayPoints)
            }
            wayPointsOverlay = WayPointsOverlay(this, "WayPoint", wayPointsList)
            mMapView!!.overlays.add(wayPointsOverlay)
        }
    }

    /**
     * The filter works on a new ArrayList copy, so mRecordList keeps every parsed point. It must
     * be called only after mRecordList is non-null, as init ensures.
     */
    private fun rebuildRoutePaht() {
        val mPrevenLatLngUtil = PrevenLatLngUtil()
        mapDisplayRecordList = mPrevenLatLngUtil.getLatLng(ArrayList(mRecordList))
    }

    /**
     * Draws the route only when the overlay exists, there are records, and the ride is neither
     * flagged indoor nor judged indoor from its coordinates. The points come from the filtered
     * mapDisplayRecordList, while the checks read mRecordList.
     */
    private fun addRoutePath() {
        if (pathOverlay == null) {
            return
        }
        if (mRecordList == null || mRecordList!!.isEmpty() || (mCycleRecordListBean != null && mCycleRecordListBean!!.isIndoorCycling)) {
            return
        }
        if (PrevenLatLngUtil.isIndoorCyclingLatLngData(mRecordList)) {
            return
        }
        for (bean in mapDisplayRecordList!!) {
            if (bean != null) {
                // The path overlay takes coordinates in degrees.
                pathOverlay!!.addPoint(bean.latitude, bean.longitude)
            }
        }
        mMapView!!.overlays.add(pathOverlay)
        addPathMarker(mapDisplayRecordList)
        moveToPosition(mapDisplayRecordList)
        moveToPosition(mapDisplayRecordList)
    }


    /**
     * Builds the planar trajectory only for more than one filtered point and a known file path.
     * The coordinates are narrowed from Double to Float here.
     */
    private fun addPlanarView() {
        if (mapDisplayRecordList == null || mapDisplayRecordList!!.isEmpty()) {
            return
        }
        val latLngList = ArrayList<LatLng>()
        for (bean in mapDisplayRecordList!!) {
            if (bean != null) {
                latLngList.add(LatLng(bean.latitude.toFloat(), bean.longitude.toFloat()))
            }
        }
        if (latLngList.size > 1 && !StringUtils.isEmpty(mCycleRecordListBean?.filePath)) {
            val activity = this
            Thread {
                // The background thread checks whether a route image for this ride's save time
                // already exists. Only when none exists is the view given data and, after a delay,
                // saved.
                val saveTime = DisplayMapRouteImgUtil.getSaveTimeFromPath(mCycleRecordListBean!!.filePath!!)
                if (saveTime != null && !DisplayMapRouteImgUtil.isHadImageFile(
                        mContext,
                        saveTime,
                        ImageSaveUtil.getSaveRoutePicDir(activity.mContext))) {
                    activity.runOnUiThread {
                        planarTrajectoryView.setData(latLngList)
                        // After 2000 ms the view's isDrawPath flag is checked, and the image is
                        // saved only if the path was drawn, so an undrawn view is never written to
                        // disk.
                        Handler().postDelayed({
                            LogUtil.e(
                                "view",
                                "-----开始保存轨迹图片--" + planarTrajectoryView!!.isDrawPath)
                            if (planarTrajectoryView!!.isDrawPath) {
                                DisplayMapRouteImgUtil.saveImageAfterLoad(
                                    mContext, planarTrajectoryView!!,
                                    mCycleRecordListBean!!.filePath!!
                                )
                            }
                        }, 2000)
                    }
                }
            }.start()
        }
    }

    /**
     * Recentres on the first point at zoom level 13, but only for lists of more than one point.
     */
    private fun moveToPosition(recordList: ArrayList<CycleRecordBean>?) {
        if (recordList != null && !recordList.isEmpty() && recordList.size > 1) {
            val firstPoint = recordList[0]
            mController!!.setCenter(GeoPoint(firstPoint.latitude, firstPoint.longitude))
            mController!!.setZoom(13)
        }
    }

    /**
     * Created once and then reused. It is shown at the bottom of the root layout, offset by the
     * navigation bar height so it sits above the bar.
     */
    private fun showDataSummaryWindow() {
        if (dataSummaryWindow == null) dataSummaryWindow = DataInfoSummaryWindow(this)
        dataSummaryWindow!!.showLocation(findViewById(R.id.mainlayout_data_detail_info),
                Gravity.BOTTOM, 0, GetNavigationBarHeight.getNavigationBarHeight(this))
    }

    /**
     * The upload action checks three things in turn. An already-uploaded record gets a toast,
     * missing write permission starts a request, and then the stored tokens decide between a token
     * refresh, a direct upload or linking an account.
     */
    private fun showUploadDataWin(){
        if(uploadDataWindow==null) uploadDataWindow= UploadDataWindow(this)
        uploadDataWindow!!.setOnUploadDataWindowClickListener(object :UploadDataWindow.OnUploadDataWindowClickHandler{
            override fun onUploadThirdAppClick() {
                if(mCycleRecordListBean!=null&&mCycleRecordListBean!!.isHadUploadStrava){
                    Utils.showToast(getString(R.string.this_datarecord_uploaded_no_need_again))
                    return
                }
                if(lacksPermission(PermissionSdkUtil.getWritePermission())){
                    requestPermissions(PermissionSdkUtil.getWritePermission(), RequestWritePermissonCode_UploadGPX)
                }else{
                    // A direct upload needs both a stored refresh token and a cached access token.
                    // If either is missing, the user is sent to AssociationThirdAppActivity to
                    // link an account.
                    if (!StringUtils.isEmpty(PreferencesToken.getRefreshToken()) && DemoCache.isHadTravaToken()) {
                        // Refresh the access token when it expires within half an hour
                        if (PreferencesToken.getExPiresAt() - System.currentTimeMillis() / 1000 < 1800) {
                            // Expiry is compared in seconds. For example, with expiry at 10,000 s
                            // and now at 8,500 s the remainder is 1,500 < 1,800, so the token is
                            // refreshed and refreshTokenResult then uploads. At 8,000 s the
                            // remainder is 2,000, so the upload starts now.
                            LogUtil.e("----AccessToken的有效期小于半个小时以内，要重新获取AccessToken----")
                            mRefreshTokenModel.refreshStravaToken(PreferencesToken.getRefreshToken())
                        } else {
                            uploadGpxFile()
                        }
                    } else {
                        AssociationThirdAppActivity.start(mContext)
                    }
                }
            }

            // Deletes the ride file and its lap file. The lap file's result is ignored, and only a
            // successful ride-file delete removes the stored record.
            override fun onDeleteDataClick() {
                if (mCycleRecordListBean != null && !StringUtils.isEmpty(mCycleRecordListBean!!.filePath)) {
                    val isDeleteFile = FileUtil.deleteFile(mCycleRecordListBean!!.filePath)
                    val circleRecordPath = LoadRecordDataUtil.getInstance(mContext).getCircleRecordPath(mCycleRecordListBean!!.filePath)
                    if (!StringUtils.isEmpty(circleRecordPath)) {
                        FileUtil.deleteFile(circleRecordPath)
                    }
                    if (isDeleteFile) {
                        // Records flagged isDataBaseType are removed from the SQL store; others
                        // are removed from the XML store by id. Then the route image is deleted
                        // and a broadcast with the delete action is sent before the confirmation
                        // dialog.
                        if (mCycleRecordListBean!!.isDataBaseType) {
                            SqlSaveRecordsUtil.getInstance().delectRecordData(mContext, mCycleRecordListBean)
                        } else {
                            DataSaveXmlUtil.deleteRecord(mContext, mCycleRecordListBean!!.id.toString())
                        }
                        DisplayMapRouteImgUtil.deleteImageFile(mContext, mCycleRecordListBean!!.filePath!!)
                        sendBroadcast(Intent("com.valdetra.smartmeter.deleteDataFile"))
                        finishAfterDelete()
                    } else {
                        Utils.showToast(getString(R.string.delete_file_fail))
                    }
                }
            }

        })
        uploadDataWindow!!.showLocation(findViewById(R.id.mainlayout_data_detail_info),
                Gravity.BOTTOM, 0, GetNavigationBarHeight.getNavigationBarHeight(this))
    }
    /**
     * Each share action first makes sure write permission is granted. Without it the matching
     * request code is used so the action can rerun after the user answers.
     */
    private fun showShareDataWin() {
        if (shareDataWind == null) shareDataWind = ShareDataWindow(this)
        shareDataWind!!.setOnShareDataWindowClickListener(object : ShareDataWindow.OnShareDataWindowClickHandler {
            override fun onSharePictureClick() {
                if (lacksPermission(PermissionSdkUtil.getWritePermission())) {
                    requestPermissions(PermissionSdkUtil.getWritePermission(), RequestWritePermissonCode_SavePicture)
                } else {
                  saveShareImage()
                }
            }

            override fun onSaveGPXFileClick() {
                if (lacksPermission(PermissionSdkUtil.getWritePermission())) {
                    requestPermissions(PermissionSdkUtil.getWritePermission(), RequestWritePermissonCode_SaveGPX)
                } else {
                    // An export already on record is not rewritten; the user gets a toast instead.
                    if (!StringUtils.isEmpty(mGPXFilePath)) {
                        Utils.showToast(getString(R.string.had_saved_gpx_file))
                    } else {
                        saveGPXFile(false, false)
                    }
                }
            }

            override fun onShareGpxFileClick() {
                if (lacksPermission(PermissionSdkUtil.getWritePermission())) {
                    requestPermissions(PermissionSdkUtil.getWritePermission(), RequestWritePermissonCode_ShareGPX)
                } else {
                    // Sharing reuses an existing export. Otherwise the file is saved with the
                    // share flag set, and DataDetailInfoSaveGpxHandler1 receives that flag.
                    if (!StringUtils.isEmpty(mGPXFilePath)) {
                        ShareFile.shareGPXFile(mContext, mGPXFilePath)
                    } else {
                        saveGPXFile(true, false)
                    }
                }
            }
        })
        shareDataWind!!.showLocation(findViewById(R.id.mainlayout_data_detail_info),
                Gravity.BOTTOM, 0, GetNavigationBarHeight.getNavigationBarHeight(this))
    }

    /**
     * With no known GPX file, the ride is exported with the upload flag set and no request is sent
     * here. With a file, the loading indicator is shown, and the upload is sent only for a record
     * not yet marked as uploaded.
     */
    internal fun uploadGpxFile(){
        if(StringUtils.isEmpty(mGPXFilePath)){
            saveGPXFile(false,true)
        }else{
            showLoading()
            if (mCycleRecordListBean != null && !mCycleRecordListBean!!.isHadUploadStrava) {
                // The request carries the cached access token, the file, a fixed name, a
                // description ending in the current time, the record, and whether CheckRecordUtil
                // judges the ride to be outdoors for its cyclingType.
                mUploadStravaFileModel.uploadGpxFile(DemoCache.getTravaToken(), mGPXFilePath, "Bicycle exercise", "Bicycle exercise description" + DateTimeUtil.getCurTime(), mCycleRecordListBean, CheckRecordUtil.checkIsOutDoorRide(mRecordList, mCycleRecordListBean!!.cyclingType))
            }
        }

    }

    override fun onError() {
       // Hiding goes through runOnUiThread, so this callback can come from any thread.
       runOnUiThread {
           hideLoading()
       }
    }

    /**
     * A record is marked uploaded only when the returned bean has the same id as this screen's
     * record and is database-type. Both copies get hadUpload = 1, and the returned bean is written
     * to the SQL store.
     */
    override fun onUploadComplete(bean: CycleRecordListBean?) {
       hideLoading()
        if (bean != null && mCycleRecordListBean != null && bean.id == mCycleRecordListBean!!.id && bean.isDataBaseType) {
            bean.hadUpload = 1
            mCycleRecordListBean!!.hadUpload = 1
            SqlSaveRecordsUtil.getInstance().uploadRecordListData(this, bean)
        }
    }

    override fun refreshTokenResult(stravaTokenBean: StravaTokenBean?) {
        // A refresh result without an access token is ignored. A valid one is saved first, so
        // uploadGpxFile reads the new token from DemoCache.
        if (stravaTokenBean != null && !StringUtils.isEmpty(stravaTokenBean.access_token)) {
            SaveTokenInfoUtils.saveStravaPreferenceToken(stravaTokenBean)
            runOnUiThread {
              uploadGpxFile()
            }

        }
    }

    override fun refreshPeaksTokenResult(trainingTokenBean: TrainingTokenBean?) {
        // The training token is saved only when its access token is non-empty.
        if(trainingTokenBean!=null&&!StringUtils.isEmpty(trainingTokenBean.getAccess_token())){
            SaveTokenInfoUtils.saveTrainingPeaksPreferenceToken(trainingTokenBean)
            runOnUiThread {
            }
        }

    }

    override fun onRefreshComplete() {
        hideLoading()
    }

    /**
     * The first upload response is kept in mStravaUploadResultBean, logged, and passed on for the
     * user message and any status poll.
     */
    override fun onUploadStateResult(result: StravaUploadResultBean?) {
        if (result != null) {
            mStravaUploadResultBean = result
            LogUtil.e("==========上传时的返回===============" + result.getId() + "  " + result.getActivity_id() + "  " + result.getStatus() + "  " + result.error)
            showStravaUploadTip(result)
        }
    }

    override fun onCheckUploadStateResult(result: StravaUploadResultBean?) {
        if (result != null) {
            LogUtil.e("==========获取上传状态时的返回===============" + result.getId() + "  " + result.getActivity_id() + "  " + result.getStatus() + "  " + result.error)
            showStravaUploadTip(result)
        }
    }

    /**
     * Status results are posted to the UI thread before showTrainingUploadResult shows its toast.
     */
    override fun checkUploadTrainingFileStateResult(uploadStateBean: TrainingUploadStateBean?) {
       if(uploadStateBean!=null){
           runOnUiThread {
               showTrainingUploadResult(uploadStateBean,this)
           }
       }
    }

    /**
     * A completed upload with a status shows the success text when the status matches
     * R.string.success_str ignoring case; otherwise it shows the raw status. An upload that is not
     * completed, or has no status, shows the uploading text.
     */
    private fun showTrainingUploadResult(bean: TrainingUploadStateBean,activity: DataDetailInfoActivity){
        if(bean.completed&&bean.status!=null) {
            if (activity.getString(R.string.success_str).equals(bean.status, true)) {
                Utils.showToast(activity.getString(R.string.upload_success))
            } else Utils.showToast(bean.status)
        }else Utils.showToast(activity.getString(R.string.uploading))
    }

    override fun uploadTrainingPeaksFileResult(value: String?) {
       LogUtil.e("====上传文件到TraningPeak的结果返回======="+value)
    }

    override fun onCompleted() {
      hideLoading()
    }

    /**
     * A non-empty activity id means the upload finished. Without one, the status and any error are
     * shown as toasts.
     */
    private fun showStravaUploadTip(result: StravaUploadResultBean) {
        runOnUiThread {
            if (!StringUtils.isEmpty(result.getActivity_id())) {
                Toast.makeText(mContext, getString(R.string.upload_success), Toast.LENGTH_SHORT).show()
            } else if (!StringUtils.isEmpty(result.getStatus())) {
                Toast.makeText(mContext, result.status, Toast.LENGTH_SHORT).show()
                if (!StringUtils.isEmpty(result.error)) {
                    Toast.makeText(mContext, result.error, Toast.LENGTH_SHORT).show()
                }
            }
            // Upload still being processed: poll its status
            if (!StringUtils.isEmpty(result.id_str) && StringUtils.isEmpty(result.getActivity_id())) {
                mUploadStravaFileModel.checkUploadStatus(DemoCache.getTravaToken(), result.id_str)
            }
        }
    }

    /**
     * The screen closes only when the user confirms the dialog, so the deletion message stays
     * visible until then.
     */
    private fun finishAfterDelete() {
        AlertDialog.Builder(mContext).setTitle(getString(R.string.deleted_this_record))
                .setPositiveButton(getString(R.string.i_knows)) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }.create().show()
    }

    /**
     * Sets the default tile source, zoom buttons and DPI-scaled tiles. The keep-screen-on setting
     * defaults to true when the preference is absent.
     */
    private fun initMapView() {
        if (mMapView == null) return
        mMapView!!.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)
        mMapView!!.setBuiltInZoomControls(true)
        mMapView!!.keepScreenOn = prefs!!.getBoolean("ui.display_keep_on", true)
        mMapView!!.isTilesScaledToDpi = true
    }

    /**
     * Centres the map on the last known GPS fix, but only when fine location permission is already
     * granted. If the permission is missing, nothing is requested here.
     */
    private fun initGPSLocation(){
        lmgr = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            lastLocation = lmgr!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            displayLocationInfo()
        }

    }

    private fun requestGPSLocation(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            // The listener receives updates no more often than every 10,000 ms and only after at
            // least 10 metres of movement. lmgr must already be set by initGPSLocation, or the !!
            // throws.
            lmgr!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10f, this)
        }
    }

    override fun onLocationChanged(location: Location) {
        // Each new fix replaces lastLocation and recentres the map at zoom 16, which is closer
        // than the route's zoom 13.
        lastLocation = location
        displayLocationInfo()
    }

    private fun displayLocationInfo() {
        if (lastLocation != null) {
            val point = GeoPoint(lastLocation!!.latitude,lastLocation!!.longitude)
            mController!!.setCenter(point)
            mController!!.setZoom(16)
        }
    }

    //申请动态权限回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Permission counts as granted only when grantResults is non-empty and every entry is
        // PERMISSION_GRANTED. A cancelled request gives an empty array, which counts as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var hasPermission = false
        if (grantResults.isNotEmpty()) {
            hasPermission = true
            for(permission in grantResults) {
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false
                }
            }
        }

        // A granted code reruns its action with the same flags as the window button: saving the
        // picture, saving, sharing or uploading. A denial opens PermissionDialogUtil's explanation
        // for the write permission.
        if (requestCode == RequestWritePermissonCode_SavePicture) {
            if (hasPermission) {
                saveShareImage()
            } else {
                val str = getString(R.string.adk_saved_permission)
                PermissionDialogUtil.askPermission(mContext!!, str, PermissionSdkUtil.getWritePermission())
            }
        } else if (requestCode == RequestWritePermissonCode_SaveGPX) {
            if (hasPermission) {
                saveGPXFile(false, false)
            } else {
                val str = getString(R.string.adk_saved_permission)
                PermissionDialogUtil.askPermission(mContext!!, str, PermissionSdkUtil.getWritePermission())
            }
        } else if (requestCode == RequestWritePermissonCode_ShareGPX) {
            if (hasPermission) {
                saveGPXFile(true, false)
            } else {
                val str = getString(R.string.adk_saved_permission)
                PermissionDialogUtil.askPermission(mContext!!, str, PermissionSdkUtil.getWritePermission())
            }
        } else if (requestCode == RequestWritePermissonCode_UploadGPX) {
            if (hasPermission) {
                uploadGpxFile()
            } else {
                val str = getString(R.string.adk_saved_permission)
                PermissionDialogUtil.askPermission(mContext!!, str, PermissionSdkUtil.getWritePermission())
            }
        }
    }

    /**
     * Intentionally empty; all view setup is done in init, where findView is called.
     */
    override fun initView() {

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Assigns each view found in the layout to its field; it must run after the content
     * view is set, or findViewById returns null.
     */
    private fun findView() {
        // The overview and chart tab views are stored as TextViews; onClick matches their
        // btn_title_data_overview and btn_title_data_chart ids to scroll the page.
        tvTOverView = findViewById(R.id.btn_title_data_overview)
        tvTChart = findViewById(R.id.btn_title_data_chart)
        scrollView = findViewById(R.id.scrollview_data_info)
        tvHeartRate = findViewById(R.id.tv_data_info_heart_rate)
        tvSpeedTitle = findViewById(R.id.tv_data_info_speed)
        tvAltitudeTitle = findViewById(R.id.tv_data_info_altitude)
        chartSpeed = findViewById(R.id.chart_data_info_speed)
        chartAlitude = findViewById(R.id.chart_data_info_altitude)
        viewDiv = findViewById(R.id.view_data_detail_info_div)

        chartTemperature = findViewById(R.id.chart_data_info_temperature)

        rlayoutMap = findViewById(R.id.rlayout_data_detail_map)
        layoutTitle = findViewById(R.id.layout_title_status)
        rlayoutTItle = findViewById(R.id.title_data_info)
        rlayoutTitleMap = findViewById(R.id.title_data_map)
        rlayoutPerInfo = findViewById(R.id.layout_data_detail_personinfo)
        chartHrm = findViewById(R.id.chart_data_info_heart)
        chartPower = findViewById(R.id.chart_data_info_power)
        chartCadence = findViewById(R.id.chart_data_info_cadence)
        chartSlope = findViewById(R.id.chart_data_info_slope)
        layoutHeadTop = findViewById(R.id.layout_data_detail_info_head)
        layoutSpeed = findViewById(R.id.layout_data_detail_info_speed)
        layoutAltitude = findViewById(R.id.layout_data_detail_info_altitude)
        layoutCadence = findViewById(R.id.layout_data_detail_info_cadence)
        layoutHrm = findViewById(R.id.layout_data_detail_info_hrm)
        layoutPower = findViewById(R.id.layout_data_detail_info_power)
        layoutTemp = findViewById(R.id.layout_data_detail_info_temp)
        tvTempTitle = findViewById(R.id.tv_data_info_temp)
        layoutSlope = findViewById(R.id.layout_data_detail_info_slope)
        tvTotalDTime = findViewById(R.id.tv_data_detail_info_total_time)
        tvTotalDMileage = findViewById(R.id.tv_data_detail_info_total_mileage)
        tvTotalDMileageUnit = findViewById(R.id.tv_person_page_total_mileage)
        tvTotalCal = findViewById(R.id.tv_data_detail_info_total_cal)
        tvTotalDecline = findViewById(R.id.tv_data_detail_info_total_decline)
        tvTotalDeclineUnit = findViewById(R.id.tv_data_detail_info_total_decline_unit)
        tvTotalClimb = findViewById(R.id.tv_data_detail_info_total_climb)
        tvTotalClimbUnit = findViewById(R.id.tv_data_detail_info_total_climb_unit)
        tvAvargeTemp = findViewById(R.id.tv_data_detail_info_avarge_temp)
        tvAvargeTempUnit = findViewById(R.id.tv_data_detail_info_avarge_temp_unit)
        layoutInfoDSpeed = findViewById(R.id.layout_data_detail_informations_speed)
        tvInfoDSpeedTUnit = findViewById(R.id.tv_data_detail_informations_speed_unit)
        layoutInfoAltitude = findViewById(R.id.layout_data_detail_informations_altitude)
        tvInfoDAltitudeUnit = findViewById(R.id.tv_data_detail_informations_altitude_unit)
        layoutInfoDHrm = findViewById(R.id.layout_data_detail_informations_hrm)
        layoutInfoDPower = findViewById(R.id.layout_data_detail_informations_power)
        layoutInfoDCadence = findViewById(R.id.layout_data_detail_informations_cadence)
        tvYear = findViewById(R.id.tv_data_detail_info_year)
        tvDayMonth = findViewById(R.id.tv_data_detail_info_day_and_month)
        tvDayTime = findViewById(R.id.tv_data_detail_info_time)
        tvAverageSpeed = findViewById(R.id.tv_data_detail_info_avarge_speed)
        tvMaxSpeed = findViewById(R.id.tv_data_detail_info_max_speed)
        tvAverageAltitude = findViewById(R.id.tv_data_detail_info_avarge_altitude)
        tvMaxAltitude = findViewById(R.id.tv_data_detail_info_max_altitude)
        tvAverageCadence = findViewById(R.id.tv_data_detail_info_avarge_cadence)
        tvMaxCadence = findViewById(R.id.tv_data_detail_info_max_cadence)
        tvAverageHrm = findViewById(R.id.tv_data_detail_info_avarge_hrm)
        tvMaxHrm = findViewById(R.id.tv_data_detail_info_max_hrm)
        tvMinSlope = findViewById(R.id.tv_data_detail_info_min_slope)
        tvMaxSlope = findViewById(R.id.tv_data_detail_info_max_slope)
        // This view is drawn and saved only by addPlanarView, when no route image exists yet for
        // this ride.
        planarTrajectoryView = findViewById(R.id.planartrajectory_data_detail)
        tvDetailTime = findViewById(R.id.tv_data_detail_info_detailtime)
        tvTDetailTime = findViewById(R.id.tv_data_detail_info_detailtime_title)
        tvAveragePower = findViewById(R.id.tv_data_detail_info_avarge_power)
        tvMaxPower = findViewById(R.id.tv_data_detail_info_max_power)
        recyclerViewCircle = findViewById(R.id.recyclerview_data_detail_circle)
        // This container's height is set by refreshCircleListViewLayout, and it is hidden when
        // there are no laps.
        layoutCircleRecord = findViewById(R.id.layout_data_detail_circle_record)

    }
}
