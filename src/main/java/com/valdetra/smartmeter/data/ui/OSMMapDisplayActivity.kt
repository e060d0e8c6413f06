/*
 * Shows a recorded ride on an osmdroid map, with the track, start and end markers, the current GPS
 * position and an altitude-over-distance chart. initView wires the views and parses the record
 * file on a short-pool thread. It then hops back to the UI thread, and if the activity is still
 * alive, initDdata builds the chart, tiles, overlays and location tracking in a fixed order. Zoom
 * is restored in afterInitView, from the saved instance bundle if there is one, otherwise from the
 * activity preferences that onStop writes. The two tile buttons switch between the default and
 * USGS satellite tiles.
 */
package com.valdetra.smartmeter.data.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Point
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.data.bean.OsmMarkerOverlayBean
import com.valdetra.smartmeter.data.osm.overlay.WayPointsOverlay
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.data.util.MapDataChartUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager

import java.util.ArrayList

import org.osmdroid.api.IMapController
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.PathOverlay
import org.osmdroid.views.overlay.ScaleBarOverlay
import org.osmdroid.views.overlay.mylocation.SimpleLocationOverlay

/**
 * Registers itself as the click listener for the tile and location buttons and as the GPS
 * LocationListener.
 */
class OSMMapDisplayActivity : BaseActivity(), View.OnClickListener, LocationListener {
    private var prefs: SharedPreferences? = null
    lateinit var mMapView: MapView
    lateinit var tvStandard: TextView
    lateinit var tvStatellite: TextView
    lateinit var imgSetLocation: ImageView
    lateinit var chartAltitude: LineChart
    /**
     * Read from the "RecordFilePath" extra that start() puts on the intent; when it is empty no
     * parsing happens and the map stays bare.
     */
    var filePath: String? = null
    private var lastLocation: Location? = null
    /**
     * Written on the background thread and read on the UI thread afterwards; null until parsing
     * succeeds, and every chart and overlay helper returns early on null or empty.
     */
    var mRecordList: ArrayList<CycleRecordBean>? = null
    override fun contentViewId(): Int {
        return R.layout.activity_osmmap_display
    }

    override fun initView() {
        if (intent.hasExtra("RecordFilePath")) {
            filePath = intent.getStringExtra("RecordFilePath")
        }
        mMapView = findViewById(R.id.osm_mapview_display)
        tvStandard = findViewById(R.id.tv_data_map_display_standard)
        tvStatellite = findViewById(R.id.tv_data_map_display_satellite)
        imgSetLocation = findViewById(R.id.img_osmmap_display_location)
        chartAltitude = findViewById(R.id.chart_osmmap_altitude)


        tvStandard.setOnClickListener(this)
        tvStatellite.setOnClickListener(this)
        imgSetLocation.setOnClickListener(this)
        // Keeps an Activity reference for the background lambda, where this would not refer to the
        // activity.
        val act: Activity = this
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        initMapView()
        if (!StringUtils.isEmpty(filePath)) {
            ThreadManager.getShortPool().execute {
                val recordList = LoadRecordDataUtil.getInstance(act)
                mRecordList = recordList.parserDetailRecord(filePath!!)
                // A null parse result ends the job, so the chart, overlays and GPS updates are
                // never set up and lmgr stays null.
                if (mRecordList == null) {
                    return@execute
                }
                runOnUiThread{
                    // The activity may have been destroyed while the file was parsing; building
                    // views then would touch a dead window.
                    if (!isDestroyed) {
                        initDdata()
                    }
                }
            }
        }

    }

    override fun afterInitView(savedInstanceState: Bundle?) {
        osmViewController = mMapView.getController()
        // A bundle restores zoom, scroll and the track flag; otherwise the zoom last saved in
        // onStop is used, defaulting to 16. Once records load, initDdata later resets the zoom to
        // 14.
        if (savedInstanceState != null) {
            osmViewController?.setZoom(
                savedInstanceState.getInt(
                    CURRENT_ZOOM,
                    DEFAULT_ZOOM
                )
            )
            mMapView.scrollTo(
                savedInstanceState.getInt(CURRENT_SCROLL_X, 0),
                savedInstanceState.getInt(
                    CURRENT_SCROLL_Y,
                    0
                )
            )
            zoomedToTrackAlready = savedInstanceState.getBoolean(
                CURRENT_ZOOMED_TO_TRACK,
                zoomedToTrackAlready
            )
        } else {
            val pref =
                getPreferences(Context.MODE_PRIVATE)
            if (osmViewController != null) {
                osmViewController?.setZoom(pref.getInt(LAST_ZOOM, DEFAULT_ZOOM))
            }
        }

    }

    private fun initDdata() {
        Configuration.getInstance().load(this, prefs)
        mMapView.setMultiTouchControls(true)
        mController = mMapView.getController()
        // Order matters: mController must be set before initGPSLocation and moveToPosition
        // dereference it, and createOverlays must run first so that addLocationMarket finds
        // myLocationOverlay. moveToPosition runs after the last-known fix, so a track's start
        // point wins the centering.
        refreshCharView()
        selectTileSource()
        setTileDpiScaling()
        createOverlays()
        initGPSLocation() //初始化位置管理
        moveToPosition()
        requestGPSLocation()

    }

    /**
     * 初始化地图。
     */
    private fun initMapView() {
        mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)
        mMapView.setBuiltInZoomControls(true);
        // Keeps the screen on unless the "ui.display_keep_on" preference is false.
        mMapView.setKeepScreenOn(prefs!!.getBoolean("ui.display_keep_on", true))
        mMapView.setTilesScaledToDpi(true)

    }

    private fun initGPSLocation() {
        // lmgr is first assigned here, so any earlier requestGPSLocation call, such as a tap on
        // the location button, does nothing.
        lmgr = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // getLastKnownLocation may return null, in which case displayLocationInfo leaves the
            // map untouched.
            lastLocation = lmgr!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            displayLocationInfo()
        }

    }


    /**
     * Set up a tiled map background
     *
     */
    fun selectTileSource() {
        val tileSourceName = prefs!!.getString("ui.map.tile", "MAPNIK")
        // The standard-mode button relies on this to switch back from satellite tiles.
        mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
    }

    fun setTileDpiScaling() {
        mMapView.setTilesScaledToDpi(true)
    }

    /**
     * Create all the map overlays.
     *
     */
    private fun createOverlays() {
        val dm = DisplayMetrics()
        // Density scales the line width, e.g. a width of 6 at density 2.0 draws a 12-pixel line.
        windowManager.defaultDisplay.getMetrics(dm)
        // test Path
        pathOverlay = PathOverlay(
            resources.getColor(R.color.blue_map_paint),
            PathOverlayWidth * dm.density,
            this
        )
        // Points are filled in before the overlay is added; the path is drawn in record order.
        addTestPath()
        mMapView.getOverlays().add(pathOverlay);


        //添加自定义图标覆盖物
        myLocationOverlay = SimpleLocationOverlay(this);
        // The location overlay is added after the path, so it draws above the track line.
        mMapView.getOverlays().add(myLocationOverlay);
        //添加标记起点与终点
        addPathMarker()
    }

    /***
     * 添加起点与终点
     */
    private fun addPathMarker() {
        if (mRecordList == null || mRecordList!!.isEmpty()) return
        val markList: ArrayList<OsmMarkerOverlayBean> = ArrayList()
        // With a single record, first and last are the same element, so both markers sit on one
        // point.
        val startBean: CycleRecordBean = mRecordList!![0]
        val endBean: CycleRecordBean = mRecordList!![mRecordList!!.size - 1]
        if (startBean != null) {
            val starMark:OsmMarkerOverlayBean = OsmMarkerOverlayBean()
            starMark.latitude = startBean.latitude
            starMark.longitude = startBean.longitude
            starMark.drawable = resources.getDrawable(R.mipmap.ic_map_start)
            markList.add(starMark)

        }
        if (endBean != null) {
            val endMark:OsmMarkerOverlayBean = OsmMarkerOverlayBean()
            endMark.latitude = endBean.latitude
            endMark.longitude = endBean.longitude
            endMark.drawable = resources.getDrawable(R.mipmap.ic_map_end)
            markList.add(endMark)
        }
        // Start comes before end in the marker list when both are present.
        wayPointsOverlay = WayPointsOverlay(this,"WayPoint",markList);
        mMapView.getOverlays().add(wayPointsOverlay)

    }

    private var lmgr: LocationManager? = null
    private var zoomedToTrackAlready = false

    /** Private instance variables.  */
    private var scaleBarOverlay: ScaleBarOverlay? = null
    private var myLocationOverlay: SimpleLocationOverlay? = null
    var mController: IMapController? = null
    private var osmViewController: IMapController? = null
    private var wayPointsOverlay: WayPointsOverlay? = null
    private var pathOverlay: PathOverlay? = null

    /** Request gps location updates every 10 seconds or 10 meters.  */
    @SuppressLint("MissingPermission")
    private fun requestGPSLocation() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Updates arrive at most every 10000 ms or 10 m to this listener, until onDestroy removes
        // them.
        lmgr?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10f, this)
    }

    /** LocationListener implementation  */
    override fun onLocationChanged(l: Location) {
        lastLocation = l
        displayLocationInfo()
    }


    /**
     * Center the map on the last location and mark it.
     *
     */
    private fun displayLocationInfo() {
        if (lastLocation != null) {
            val tp =
                GeoPoint(lastLocation!!.latitude, lastLocation!!.longitude)
            // Each fix recenters the map and forces zoom 14, overriding any pan or zoom the user
            // has made.
            mController!!.setCenter(tp);
            mController!!.setZoom(14)
            addLocationMarket(lastLocation!!.latitude, lastLocation!!.longitude)
        }
    }

    /***
     * 移动到指定位置
     */
    private fun moveToPosition() {
        // Requires at least two records, so a one-point track does not move the map and keeps any
        // GPS centering.
        if (mRecordList != null && !mRecordList!!.isEmpty() && mRecordList!!.size > 1) {
            val startBean = mRecordList!![0] as CycleRecordBean
            val tp =
                GeoPoint(startBean.latitude, startBean.longitude)
            LogUtil.e("====要移动到的经纬度==OSMMap====" + startBean.latitude + "   bean.longitude=" + startBean.longitude)
            mController!!.setCenter(tp);
            mController!!.setZoom(14)
        }

    }

    private fun addLocationMarket(lat: Double, lng: Double) {
        if (myLocationOverlay == null) return
        val tp =
            GeoPoint(lat, lng)
        myLocationOverlay!!.setLocation(tp)
        val icon = BitmapFactory.decodeResource(
            resources, R.mipmap.ic_my_location, null
        )
        if (icon != null) {
            // The anchor is the bottom centre of the icon, e.g. a 48x64 bitmap anchors at (24,
            // 64), so its tip marks the position; the bitmap is decoded again on every fix.
            myLocationOverlay!!.setPersonIcon(icon, Point(icon.width / 2, icon.height))
        }
    }

    private fun addTestPath() {
        if (pathOverlay == null) return
        if (mRecordList != null && !mRecordList!!.isEmpty()) {
            for (bean in mRecordList!!) {
                if (bean != null) {
                    pathOverlay!!.addPoint(
                        bean.latitude,
                        bean.longitude
                    )
                }
            }

        }
    }

    /*
    * 初始化海拔表格
    * */
    private fun refreshCharView() {
        // Without records the chart is hidden entirely rather than shown empty.
        if (mRecordList == null || mRecordList!!.isEmpty()) {
            chartAltitude.setVisibility(View.GONE)
            return
        }
        chartAltitude.setVisibility(View.VISIBLE)
        val entryList: ArrayList<Entry> = ArrayList()
        // Both bounds start at 0, so the minimum never rises above 0 and the maximum never drops
        // below it, e.g. altitudes 120 and 150 give min 0 and max 150.
        var maxAltitudeDouble = 0f
        var minAltitudeDouble = 0f
        for (index in mRecordList!!.indices) {
            val bean = mRecordList!![index] as CycleRecordBean
            // Records lacking either mileage or altitude are skipped; x is driving mileage and y
            // is altitude.
            if (bean.drivingMileage != null && bean.altitude != null) {
                val altitude = bean.altitude
                val altitudeDouble = altitude?.toFloat() ?: 0f
                if (maxAltitudeDouble < altitudeDouble) {
                    maxAltitudeDouble = altitudeDouble
                }
                if (minAltitudeDouble > altitudeDouble) {
                    minAltitudeDouble = altitudeDouble
                }
                entryList.add(Entry(bean.drivingMileage!!.toFloat(), altitudeDouble))
            }
        }
        // When the bounds are equal and positive, the top is raised by a fifth, e.g. 100 becomes
        // 100 + 100/10*2 = 120.
        val max =
            if (maxAltitudeDouble == minAltitudeDouble && maxAltitudeDouble > 0) maxAltitudeDouble + maxAltitudeDouble / 10 * 2 else maxAltitudeDouble

        // If no record had both fields, the chart stays visible but unconfigured.
        if (!entryList.isEmpty()) {
            MapDataChartUtil.initChartData(
                chartAltitude,
                max,
                minAltitudeDouble,
                getString(R.string.km_en),
                false,
                false
            )
            MapDataChartUtil.setData(
                chartAltitude,
                entryList,
                resources.getColor(R.color.blue_2972ff),
                resources.getColor(R.color.blue_2972ff),
                resources.getDrawable(R.drawable.bg_gradient_blue_map, null)
            )
        }


    }

    override fun onStop() {
        super.onStop()
        val pref = getPreferences(Context.MODE_PRIVATE)
        val edit = pref.edit()
        // Saved to the activity's private preferences so that afterInitView can restore it without
        // a bundle; commit writes synchronously.
        edit.putInt(LAST_ZOOM, mMapView.getZoomLevel())
        edit.commit()
    }

    override fun onDestroy() {
        // Stops GPS callbacks so that the manager no longer calls into this activity after it is
        // destroyed.
        if (lmgr != null) {
            lmgr!!.removeUpdates(this)
        }
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // The selected button gets the 2972ff background and the other gets 94b8ff; mStandardMode
        // tracks which is active.
        if (tvStandard == v) {
            selectTileSource()
            setTileDpiScaling()
            tvStandard.setBackgroundResource(R.drawable.bg_radius_blue_2972ff_20)
            tvStatellite.setBackgroundResource(R.drawable.bg_radius_blue_94b8ff_20)
            mStandardMode = true
        } else if (tvStatellite == v) {
            // Satellite mode swaps in osmdroid's USGS satellite tile source.
            mMapView.setTileSource(TileSourceFactory.USGS_SAT);
            setTileDpiScaling()
            tvStandard.setBackgroundResource(R.drawable.bg_radius_blue_94b8ff_20)
            tvStatellite.setBackgroundResource(R.drawable.bg_radius_blue_2972ff_20)
            mStandardMode = false
        } else if (imgSetLocation == v) {
            // Asks for GPS updates again; this has no effect before initDdata has set lmgr or
            // without fine-location permission.
            requestGPSLocation()
        }
    }

    var mStandardMode = true


    private val CURRENT_ZOOM = "currentZoom"
    private val CURRENT_SCROLL_X = "currentScrollX"
    private val CURRENT_SCROLL_Y = "currentScrollY"
    private val CURRENT_CENTER_TO_GPS_POS = "currentCenterToGpsPos"
    private val CURRENT_ZOOMED_TO_TRACK = "currentZoomedToTrack"

    /**
     * Key in the activity's private preferences, shared by onStop and afterInitView.
     */
    private val LAST_ZOOM: String = "lastZoomLevel"
    private val DEFAULT_ZOOM = 16

    companion object {
        /**
         * Track line width before multiplying by screen density in createOverlays.
         */
        const val PathOverlayWidth = 6

        /**
         * Puts the file path under the "RecordFilePath" key that initView reads back.
         */
        fun start(context: Context, filePath: String) {
            val intent = Intent(context, OSMMapDisplayActivity::class.java)
            intent.putExtra("RecordFilePath", filePath)
            context.startActivity(intent)
        }
    }
}
