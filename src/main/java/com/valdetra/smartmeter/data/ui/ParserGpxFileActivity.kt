/*
 * Parses a GPX file whose path arrives as an intent extra, totals distance, climb and descent over
 * its segments, and shows those figures beside a web view and a hidden map. initView binds the
 * views and builds the map and the hidden tip dialog. afterInitView restores zoom and scroll, then
 * initDdata reads the file and checks it for indoor cycling. countMileageDistance fills the shared
 * totals mMileageDistance, mClimb and mDecline, which refreshView and buildGuideBookListBean read.
 * Saving merges every segment into one TrackSegment, writes a track file and route image on a
 * background pool, then records a guide book entry and opens GuideBookActivity.
 */
package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.bean.GuideBookListBean
import com.valdetra.smartmeter.data.bean.OsmMarkerOverlayBean
import com.valdetra.smartmeter.data.gpx.GpxReader
import com.valdetra.smartmeter.data.gpx.bean.Track
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.data.osm.overlay.WayPointsOverlay
import com.valdetra.smartmeter.data.util.DisplayMapRouteImgUtil
import com.valdetra.smartmeter.data.util.PrevenLatLngUtil
import com.valdetra.smartmeter.data.util.SaveGuideBooklUtil
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.LatlngDistanceUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel
import com.valdetra.smartmeter.window.dialog.GoTipDialog
import java.io.File
import java.util.Locale
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.api.IMapController
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.PathOverlay
import org.osmdroid.views.overlay.mylocation.SimpleLocationOverlay

/**
 * Implements View.OnClickListener itself so that the save button can register this activity
 * directly as its click handler.
 */
class ParserGpxFileActivity : BaseWebViewActivity(), View.OnClickListener {

    /**
     * Keys read from the saved-instance bundle in afterInitView; LAST_ZOOM is looked up in the
     * activity's private preferences instead.
     */
    private val CURRENT_ZOOM = "currentZoom"
    private val CURRENT_SCROLL_X = "currentScrollX"
    private val CURRENT_SCROLL_Y = "currentScrollY"
    private val CURRENT_ZOOMED_TO_TRACK = "currentZoomedToTrack"
    private val LAST_ZOOM = "lastZoomLevel"
    /**
     * Starts false and is only changed by restoring CURRENT_ZOOMED_TO_TRACK from a saved bundle.
     */
    private var zoomedToTrackAlready = false
    var mFilePath: String? = null
    var mGpxReader: GpxReader? = null
    var mTrack: Track? = null
    private var pathOverlay: PathOverlay? = null
    private var myLocationOverlay: SimpleLocationOverlay? = null
    private var wayPointsOverlay: WayPointsOverlay? = null
    private var osmViewController: IMapController? = null
    /**
     * Fallback zoom used when neither the bundle nor the preferences hold a zoom value.
     */
    private val DEFAULT_ZOOM = 16
    var indoorTipDialog: GoTipDialog? = null

    // 里程距离 等
    var mMileageDistance = 0.0
    /**
     * mClimb sums every rise in elevation between consecutive points, and mDecline sums the size
     * of every step that is flat or falling. Both start at zero and only grow, because nothing in
     * this class resets them.
     */
    var mClimb = 0.0
    var mDecline = 0.0

    override fun contentViewId() = R.layout.activity_parser_gpx_file

    lateinit var mMapView: MapView
    var mController: IMapController? = null
    lateinit var tvMileage: TextView
    lateinit var tvMileageUnit: TextView
    lateinit var tvClim: TextView
    lateinit var tvClimUnit: TextView
    lateinit var tvGradient: TextView
    lateinit var etvTitle: EditText
    lateinit var etvContent: EditText
    lateinit var rlayoutGpxMap: RelativeLayout

    /**
     * mFilePath stays null when the GpxFilePath extra is missing, and readGpxFileData turns that
     * into the import-failed dialog. frameLayout and webView are assigned here so that later calls
     * find them bound.
     */
    override fun initView() {
        setTitleName(getString(R.string.import_file_gpx))
        if (intent.hasExtra("GpxFilePath")) {
            mFilePath = intent.getStringExtra("GpxFilePath")
        }
        mMapView = findViewById<MapView>(R.id.osmmapview_import_gpx)
        tvMileage = findViewById<TextView>(R.id.tv_gpx_import_mileage_sum)
        tvMileageUnit = findViewById<TextView>(R.id.tv_gpx_import_mileage_km)
        tvClim = findViewById<TextView>(R.id.tv_gpx_import_pasheng_sum)
        tvClimUnit = findViewById<TextView>(R.id.tv_gpx_import_pasheng_km)
        tvGradient = findViewById<TextView>(R.id.tv_gpx_import_gradient_sum)
        etvTitle = findViewById<EditText>(R.id.etv_gpx_import_title)
        etvContent = findViewById<EditText>(R.id.etv_gpx_import_content)
        frameLayout = findViewById<FrameLayout>(R.id.framelayout_webview_detail)
        webView = findViewById<WebView>(R.id.webView_parser_gpx_file)
        rlayoutGpxMap = findViewById<RelativeLayout>(R.id.rlayout_parser_gpx_file_map)
        val tvSave = findViewById<TextView>(R.id.tv_gpx_import_save)
        tvSave.setOnClickListener(this)
        initMapView()
        initTipDialog()
    }

    /**
     * A saved bundle takes priority and restores zoom, scroll and the zoomed-to-track flag. On a
     * fresh start only the zoom comes from preferences and the scroll is left unchanged. initDdata
     * runs last because it relies on the bound map view.
     */
    override fun afterInitView(savedInstanceState: Bundle?) {
        osmViewController = mMapView.controller
        if (savedInstanceState != null) {
            osmViewController?.setZoom(savedInstanceState.getInt(this.CURRENT_ZOOM, this.DEFAULT_ZOOM))
            mMapView.scrollTo(
                savedInstanceState.getInt(this.CURRENT_SCROLL_X, 0),
                savedInstanceState.getInt(this.CURRENT_SCROLL_Y, 0)
            )
            this.zoomedToTrackAlready =
                savedInstanceState.getBoolean(this.CURRENT_ZOOMED_TO_TRACK, this.zoomedToTrackAlready)
        } else {
            val sharedPref = getPreferences(Context.MODE_PRIVATE)
            osmViewController?.setZoom(sharedPref.getInt(this.LAST_ZOOM, this.DEFAULT_ZOOM))
        }
        initDdata()
    }

    /**
     * Resolved lazily from the App instance on first use; only refreshView reads it, to choose
     * between metric and imperial display.
     */
    private val appUnitViewModel: UnitAppViewModel by lazy { (application as App).appUnitViewModel }

    /**
     * readGpxFileData must run before checkIsInDoorCycling, because the indoor check reads the
     * mTrack that the read step fills. The map view is hidden here and the web view shown.
     */
    private fun initDdata() {
        mMapView.setMultiTouchControls(true)
        mController = mMapView.controller
        initWebView()
        webView.visibility = View.VISIBLE
        mMapView.visibility = View.GONE
        setFrameLayoutVisiable(0)
        readGpxFileData()
        checkIsInDoorCycling()
    }

    /**
     * Does nothing when parsing produced no segments. An indoor file opens the tip dialog, whose
     * button closes this activity.
     */
    private fun checkIsInDoorCycling() {
        val trackList = mTrack?.segments
        if (!trackList.isNullOrEmpty()) {
            val isIndoor = PrevenLatLngUtil.isIndoorCyclingGpxFile(trackList)
            if (isIndoor) {
                showIndoorTipDialog()
            }
        }
    }

    companion object {
        /**
         * Puts the path under "GpxFilePath", the same key that initView reads back.
         */
        fun start(context: Context, filePath: String) {
            val intent = Intent(context, ParserGpxFileActivity::class.java)
            intent.putExtra("GpxFilePath", filePath)
            context.startActivity(intent)
        }
    }

    /**
     * 获取路径经纬度坐标
     */
    override fun getLatLngJson(): String? {
        val trackList = mTrack?.segments
        if (!trackList.isNullOrEmpty() && trackList[0] != null) {
            val points = trackList[0].points
            val sSize = points?.size ?: 0
            try {
                val locationArray = JSONArray()
                for (i in 0 until sSize) {
                    val latlon = points!![i]
                    val jsonLatlng = JSONObject()
                    jsonLatlng.put("Lat", latlon.latitude)
                    jsonLatlng.put("Lng", latlon.longitude)
                    locationArray.put(jsonLatlng)
                }
                return locationArray.toString()
            } catch (e: Exception) {
                LogUtil.e("  " + e.message)
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 读取
     */
    private fun readGpxFileData() {
        if (!StringUtils.isEmpty(mFilePath)) {
            mGpxReader = GpxReader(mFilePath)
            mTrack = mGpxReader?.readData()
            val trackList = mTrack?.segments
            if (!trackList.isNullOrEmpty()) {
                afterParserend(trackList)
            } else {
                LogUtil.e("=====解析GPX文件数据====为空==")
                failImport()
            }
        } else {
            LogUtil.e("=====传过来的文件==为空==")
            failImport()
        }
    }

    /**
     * Each non-null segment with points adds to the shared totals and repeats the three web view
     * setup calls, so a file with three such segments runs them three times. refreshView runs even
     * when every segment was empty, and then all fields show "0".
     */
    private fun afterParserend(trackList: List<TrackSegment?>) {
        for (segment in trackList) {
            if (segment != null) {
                val points = segment.points
                if (!points.isNullOrEmpty()) {
                    countMileageDistance(points)
                    setLoadAssetUrl(false)
                    setWebViewClient(null)
                    setThird()
                }
            }
        }
        refreshView()
    }

    /**
     * Adds the distance from each non-null point to the previous non-null point. Null points are
     * skipped without breaking the chain. spoint is local, so the gap between the end of one
     * segment and the start of the next is never counted. For elevations 100, 105 and 102, mClimb
     * gains 5 and mDecline gains 3. When either point lacks an elevation, its distance still
     * counts but its elevation change does not.
     */
    private fun countMileageDistance(points: List<TrackPoint>) {
        var spoint: TrackPoint? = null
        if (!points.isNullOrEmpty()) {
            LogUtil.e("--------------------解析经纬度路径---------size=" + points.size)
            for (point in points) {
                if (point == null) {
                    LogUtil.e("--------------------解析经纬度路径---------continue---")
                    continue
                }
                if (spoint != null) {
                    val distance = LatlngDistanceUtil.distanceTo(point, spoint)
                    mMileageDistance += distance
                    LogUtil.e("--------------------解析经纬度路径---------distance=" + distance + "  mMileageDistance=" + mMileageDistance + "  " + point.latitude + "  " + point.longitude)
                    val elevation = point.elevation
                    val lastElevation = spoint.elevation
                    if (elevation != null && lastElevation != null) {
                        if ((elevation - lastElevation) > 0) {
                            mClimb += abs(elevation - lastElevation)
                        } else {
                            mDecline += abs(lastElevation - elevation)
                        }
                    }
                }
                spoint = point
            }
        }
    }

    /**
     * mMileageDistance is treated as metres here. Example: 12345 m with 150 m climb and 50 m
     * descent shows "12.3" km, "150.0" climb and a gradient of (150 + 50) / 12345 * 100, which
     * formats as "1.62". The gradient always uses the metre totals, whatever display unit is
     * chosen.
     */
    private fun refreshView() {
        // When mUnitForImperial is true, the unit labels switch to ft and mi, the climb is converted
        // from metres to feet and the distance passed through kilometerToMile before display.
        val isImperial = appUnitViewModel.mUnitForImperial.value == true
        if (isImperial) {
            tvClimUnit.text = getString(R.string.unit_ft)
            tvMileageUnit.text = getString(R.string.unit_mi)
        }
        if (mClimb > 0) {
            var value = mClimb
            if (isImperial) {
                // Metres to feet: the km-to-mile factor times 5280 / 1000.
                val temp = FormatUtil.format(NumberUtil.kilometerToMile(value.toFloat()) * 5.28f)
                value = temp.toDouble()
            }
            // Locale.ROOT keeps "." as the decimal separator whatever the device locale is.
            tvClim.text = String.format(Locale.ROOT, "%.1f", value)
        } else {
            tvClim.text = "0"
        }
        // tempMileage only decides whether the distance is positive. The displayed value divides
        // by 1000 separately, after any mile conversion.
        val tempMileage = mMileageDistance / 1000
        if (tempMileage > 0) {
            var value = mMileageDistance
            if (isImperial) {
                val temp = FormatUtil.format(NumberUtil.kilometerToMile(value.toFloat()))
                value = temp.toDouble()
            }
            tvMileage.text = String.format(Locale.ROOT, "%.1f", value / 1000)
        } else {
            tvMileage.text = "0"
        }
        if (mMileageDistance > 0) {
            // Adds descent to climb, so the figure is total elevation change per distance rather
            // than net rise.
            val gradient = (mClimb + mDecline) / mMileageDistance * 100
            if (gradient > 0) {
                tvGradient.text = String.format(Locale.ROOT, "%.2f", gradient)
            } else {
                tvGradient.text = "0"
            }
        } else {
            tvGradient.text = "0"
        }
    }

    /**
     * Saving does nothing when parsing produced no segments, and it gives no feedback when the
     * merged point list ends up empty.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.tv_gpx_import_save -> {
                //保存文件、图片、内容，保存到指南书列表
                if (mTrack?.segments != null) {
                    var title = etvTitle.text.toString()
                    val content = etvContent.text.toString()
                    val trackList = mTrack?.segments
                    // An empty title falls back to the file name up to its first dot, so
                    // "ride.2021.gpx" becomes "ride". A name that starts with a dot, such as
                    // ".gpx", is kept whole because index must be above 0.
                    if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(mFilePath)) {
                        title = File(mFilePath).name
                        if (!StringUtils.isEmpty(title) && title.contains(".")) {
                            val index = title.indexOf(".")
                            if (index > 0) {
                                title = title.substring(0, index)
                            }
                        }
                    }

                    // All non-null segments are merged in order into one point list, which is
                    // saved with the total mileage, title and content.
                    if (!trackList.isNullOrEmpty()) {
                        val tempTracksegment = TrackSegment()
                        val list = ArrayList<TrackPoint>()
                        for (segment in trackList) {
                            if (segment != null) {
                                list.addAll(segment.points)
                            }
                        }
                        if (list.isNotEmpty()) {
                            tempTracksegment.setPoints(list)
                            tempTracksegment.setMileage(mMileageDistance)
                            tempTracksegment.setTitle(title)
                            tempTracksegment.setContent(content)
                            val activity = this
                            // The work runs off the main thread in this order: the track file is
                            // written first and its path is passed on to the route image save. The
                            // guide book entry is only recorded when both paths are non-empty. The
                            // result is then shown on the UI thread, which opens GuideBookActivity
                            // and finishes this screen on success, or shows a toast otherwise.
                            ThreadManager.getShortPool().execute {
                                val saveFilePath: String? =
                                    SaveGuideBooklUtil.saveTrackPointFile(mContext, tempTracksegment)
                                val saveImagePath: String? = DisplayMapRouteImgUtil.saveImageNoThread(
                                    mContext,
                                    rlayoutGpxMap,
                                    saveFilePath
                                )
                                if (!StringUtils.isEmpty(saveFilePath) && !StringUtils.isEmpty(
                                        saveImagePath
                                    )
                                ) {
                                    val guideBookLists = buildGuideBookListBean(
                                        saveFilePath!!,
                                        saveImagePath!!,
                                        title
                                    )
                                    SaveGuideBooklUtil.saveGuideBookListInfo(mContext, guideBookLists)
                                }
                                runOnUiThread {
                                    if (!StringUtils.isEmpty(saveFilePath) && !StringUtils.isEmpty(
                                            saveImagePath
                                        )
                                    ) {
                                        GuideBookActivity.start(mContext)
                                        activity.finish()
                                    } else {
                                        Toast.makeText(
                                            mContext,
                                            getString(R.string.import_fail),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Built once here and shown then hidden at once, so it stays hidden until showIndoorTipDialog
     * shows it again.
     */
    private fun initTipDialog() {
        indoorTipDialog = GoTipDialog(this, getString(R.string.refuse_save_indoor_cyle_file))
        indoorTipDialog?.let {
            it.show()
            it.hide()
        }
    }

    /**
     * The isFinishing guard avoids showing a dialog on an activity that is closing. The click
     * listener is set again on every call, and its finish() means an indoor file never reaches the
     * save button through this screen.
     */
    private fun showIndoorTipDialog() {
        if (!isFinishing) {
            indoorTipDialog?.let {
                it.setOnTipDialogClick {
                    finish()
                }
                it.show()
            }
        }
    }

    private fun initMapView() {
        mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)
        mMapView.setBuiltInZoomControls(true)
        mMapView.setKeepScreenOn(true)//地图一直显示
        mMapView.setTilesScaledToDpi(true)
    }

    /**
     * Centres the map on the point from getCenterLatlng at zoom 15. Nothing moves when no usable
     * point is found or the controller is still null.
     */
    private fun moveToPosition(pList: List<TrackPoint>) {
        if (!pList.isNullOrEmpty()) {
            val centerLatLng = getCenterLatlng(pList)
            if (centerLatLng != null && mController != null) {
                val mCenter = GeoPoint(centerLatLng.latitude, centerLatLng.longitude)
                mController!!.setCenter(mCenter)
                mController!!.setZoom(15)
            }
        }
    }

    /**
     * 请选择你要显示的地图
     */
    fun selectTileSource() {
        mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)
    }

    /**
     * 如果想让地图显示每个像素默认120 dpi，并采用当前设备的像素密度进行设置。默认开启
     */
    fun setTileDpiScaling() {
        mMapView.setTilesScaledToDpi(true)
    }

    /**
     * The line width is 6 density-independent pixels turned into pixels, for example 18 px at
     * density 3. osmdroid draws overlays in list order, so the location overlay is drawn above the
     * path.
     */
    private fun createOverlays() {
        // 像素设置
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        pathOverlay = PathOverlay(
            resources.getColor(R.color.blue_map_paint),
            6f * displayMetrics.density,
            this
        )
        mMapView.overlays.add(pathOverlay)
        myLocationOverlay = SimpleLocationOverlay(this)
        mMapView.overlays.add(myLocationOverlay)
    }

    /**
     * Does nothing until createOverlays has created pathOverlay. Null points are skipped and every
     * other point is appended in list order.
     */
    private fun addPathWidthLatlng(pointList: List<TrackPoint>) {
        if (pathOverlay == null) {
            return
        }
        for (latLng in pointList) {
            if (latLng != null) {
                pathOverlay?.addPoint(
                    latLng.latitude,
                    latLng.longitude
                )
            }
        }
    }

    /**
     * Needs at least two points. Start and end are the first and last points with a non-zero
     * latitude, so both markers land on the same point when only one point qualifies.
     */
    private fun addPathMarker(pList: List<TrackPoint>) {
        if (!pList.isNullOrEmpty() && pList.size >= 2) {
            val startLatlng: TrackPoint? = getFirstLatlng(pList)
            val endLatlng: TrackPoint? = getLastLatlng(pList)
            if (startLatlng != null && endLatlng != null) {
                val markers = ArrayList<OsmMarkerOverlayBean>()
                val startBean = OsmMarkerOverlayBean()
                startBean.setLatitude(startLatlng.latitude)
                startBean.setLongitude(startLatlng.longitude)
                startBean.setDrawable(resources.getDrawable(R.mipmap.ic_map_start))
                val endBean = OsmMarkerOverlayBean()
                endBean.setLatitude(endLatlng.latitude)
                endBean.setLongitude(endLatlng.longitude)
                endBean.setDrawable(resources.getDrawable(R.mipmap.ic_map_end))
                markers.add(startBean)
                markers.add(endBean)
                wayPointsOverlay = WayPointsOverlay(this, "WayPoint", markers)
                mMapView.overlays.add(wayPointsOverlay)
            }
        }
    }

    /**
     * Returns a single-entry list, the shape saveGuideBookListInfo receives. Climb is cut to an
     * int (123.9 m becomes 123) and mileage stays in metres as a float.
     */
    private fun buildGuideBookListBean(
        path: String,
        imagePath: String,
        title: String
    ): ArrayList<GuideBookListBean> {
        val bookListBean = GuideBookListBean()
        bookListBean.filePath = path
        bookListBean.picPath = imagePath
        if (!StringUtils.isEmpty(title)) {
            bookListBean.title = title
        } else {
            bookListBean.title = etvTitle.text.toString()
        }
        bookListBean.content = etvContent.text.toString()
        bookListBean.climb = mClimb.toInt()
        bookListBean.mileage = mMileageDistance.toFloat()
        bookListBean.dateTime = TimeUtils.getSystemTime()
        val list = ArrayList<GuideBookListBean>()
        list.add(bookListBean)
        return list
    }

    /**
     * The dialog's only button dismisses it, so the activity stays open with zeroed figures.
     */
    private fun failImport() {
        AlertDialog.Builder(mContext)
            .setTitle(getString(R.string.import_fail))
            .setPositiveButton(getString(R.string.i_knows)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * A latitude of exactly 0.0 counts as no fix and is skipped; longitude is not checked. Returns
     * null when every point is null or has zero latitude.
     */
    private fun getFirstLatlng(trackList: List<TrackPoint>): TrackPoint? {
        if (!trackList.isNullOrEmpty()) {
            for (point in trackList) {
                if (point != null && point.latitude != 0.0) {
                    return point
                }
            }
        }
        return null
    }

    /**
     * Scans from the last index back to 0 and returns the first point with a non-zero latitude. It
     * returns null for lists with fewer than two points.
     */
    private fun getLastLatlng(trackList: List<TrackPoint>): TrackPoint? {
        if (!trackList.isNullOrEmpty() && trackList.size >= 2) {
            var temp: TrackPoint? = null
            for (i in trackList.size - 1 downTo 0) {
                temp = trackList[i]
                if (temp != null && temp.latitude != 0.0) {
                    return temp
                }
            }
        }
        return null
    }

    /**
     * A single point is returned as it is, even with a zero latitude. Longer lists scan from index
     * size / 2 down to 0, so 5 points check indices 2, 1 and 0 in turn. Returns null if none of
     * those has a non-zero latitude.
     */
    private fun getCenterLatlng(trackList: List<TrackPoint>): TrackPoint? {
        if (!trackList.isNullOrEmpty()) {
            when (trackList.size) {
                1 -> {
                    return trackList[0]
                }
                else -> {
                    var temp: TrackPoint? = null
                    for (i in trackList.size / 2 downTo 0) {
                        temp = trackList[i]
                        if (temp != null && temp.latitude != 0.0) {
                            return temp
                        }
                    }
                }
            }
        }
        return null
    }

}
