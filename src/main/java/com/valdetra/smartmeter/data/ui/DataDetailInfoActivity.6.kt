package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.bean.LatLng
import com.valdetra.smartmeter.data.bean.OsmMarkerOverlayBean
import com.valdetra.smartmeter.data.gpx.bean.Track
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment
import com.valdetra.smartmeter.data.impl.OnSaveGpxFileHandler
import com.valdetra.smartmeter.data.osm.overlay.WayPointsOverlay
import com.valdetra.smartmeter.data.tcx.TcxSavedUtil
import com.valdetra.smartmeter.data.util.DisplayMapRouteImgUtil
import com.valdetra.smartmeter.data.util.GPXSavedUtil
import com.valdetra.smartmeter.data.util.PrevenLatLngUtil
import com.valdetra.smartmeter.data.util.ShareFile
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.ImageSaveUtil
import com.valdetra.smartmeter.utils.ImageUtils
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.widget.PlanarTrajectoryView
import java.io.File
import java.util.Date
import org.osmdroid.api.IMapController
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.PathOverlay

// This file is one part of the DataDetailInfoActivity class and shows only a slice of it.
// This slice holds the helpers that toggle detail-row visibility and backgrounds, format
// values, save share images and GPX/TCX files, and draw the map route, markers and planar trajectory.
// Members used here but declared in other parts:
//   val layoutHeadTop: LinearLayout
//   val layoutSpeed: LinearLayout
//   val layoutAltitude: LinearLayout
//   val layoutCadence: LinearLayout
//   val layoutHrm: LinearLayout
//   val layoutTemp: LinearLayout
//   val layoutSlope: LinearLayout
//   val layoutPower: LinearLayout
//   val layoutInfoDSpeed: LinearLayout
//   val layoutInfoAltitude: LinearLayout
//   val layoutInfoDHrm: LinearLayout
//   val layoutInfoDPower: LinearLayout
//   val layoutInfoDCadence: LinearLayout
class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener, LocationListener,
    UploadStravaFileView,
    RefreshStravaTokenView,
    UploadTrainingFileView {

    private var mMapView: MapView? = null
    private var mController: IMapController? = null
    private var mCycleRecordListBean: CycleRecordListBean? = null
    private var mUnitForMetric = false

    /**
     * Check Data Visiable
     * If two data are equal,do not display
     */
    private fun checkDataInfoVisiable(
        mView: View?, minValue: Float?, averageValue: Float?, maxValue: Float?): Boolean {
        // Shows the row only when all three values are present and max differs from min; a flat
        // series such as 5/5/5 is hidden as well as a missing one.
        if (minValue != null && maxValue != null && averageValue != null && maxValue != minValue) {
            // An all-zero series hides the row too, so a sensor that never reported adds no empty
            // row.
            if (minValue == 0f && maxValue == 0f && averageValue == 0f) {
                mView!!.visibility = View.GONE
                return false
            }
            mView!!.visibility = View.VISIBLE
            return true
        }
        // A null view is tolerated only on this path; the branches above dereference mView with
        // !!.
        mView?.visibility = View.GONE
        return false
    }

    /**
     * Stripes the visible detail rows in a fixed order: speed, altitude, heart rate, power,
     * cadence. Hidden rows are skipped and do not flip the colour, so adjacent visible rows always
     * alternate.
     */
    private fun setDataInfoBg() {
        var isWhiteBg = true
        if (layoutInfoDSpeed.visibility == View.VISIBLE) {
            layoutInfoDSpeed.setBackgroundColor(getColor(R.color.gray_bg))
            // Speed, when shown, is always gray, and the next visible row then gets white. If
            // speed is hidden, the first visible row is gray instead.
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

    private fun checkValueNotNull(value: Int?): String {
        return when {
            value == null -> "-"
            else -> value.toString()
        }
    }

    /**
     * Despite the flag name, a true mUnitForMetric converts metres to feet here, so the flag
     * selects the imperial display.
     */
    private fun checkValueNotNullWidthUnit(value: Int?): String {
        return when {
            value == null -> "-"
            // The value is already Int; the metre-to-foot result is formatted, while the
            // unconverted branch prints the raw integer with no formatting.
            mUnitForMetric -> FormatUtil.format(NumberUtil.metreToFoot(value.toInt()))
            else -> value.toString()
        }
    }

    private fun checkValueNotNull(value: Float?): String {
        return when {
            value == null -> "-"
            else -> FormatUtil.format(value)
        }
    }

    private fun checkValueNotNullWidthUnit(value: Float?): String {
        return when {
            value == null -> "-"
            // Same flag as the Int overload: when true, kilometres become miles before formatting.
            mUnitForMetric -> FormatUtil.format(NumberUtil.kilometerToMile(value))
            else -> FormatUtil.format(value)
        }
    }

    /**
     * Save Data Detail Screen Display Share Image
     */
    private fun saveShareImage() {
        val layoutDataDetailInfo: View = findViewById(R.id.layout_data_detail_info)
        // The loading state is cleared on the UI thread after the background save finishes,
        // whether it succeeded or not.
        showLoading()
        val activity = this
        // Rendering the rows to an image runs off the UI thread; only the toast, broadcast and
        // share go back through runOnUiThread.
        ThreadManager.getShortPool().execute {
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
                // An empty path means the save produced nothing, so the broadcast, toast and share
                // are skipped and only the loading state is cleared.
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
        // Returns before showing loading when there are no records or no record bean, so the
        // loading state is never left on.
        val track = getGPXData() ?: return
        showLoading()
        // The timestamp is taken once on the calling thread and passed into the save, so it
        // reflects when the save was requested.
        val saveTime = TimeUtils.getTZTimeByData(Date(System.currentTimeMillis()))
        LogUtil.e("--开始保存GPX文件--")
        val activity = this
        ThreadManager.getShortPool().execute {
            GPXSavedUtil.saveWidthGpx(
                activity, track, saveTime,
                GPXSavedUtil.getFileNameWidthSystemTime(mCycleRecordListBean!!.filePath),
                mCycleRecordListBean!!.temperature?.toInt() ?: 0,
                object : OnSaveGpxFileHandler {
                    override fun onSaveSuccess(filePath: String?) {
                        activity.runOnUiThread {
                            activity.hideLoading()
                            // Only a non-empty path replaces the stored file path; see
                            // saveGPxFilePath.
                            activity.saveGPxFilePath(filePath)
                        }
                    }

                    override fun onSaveFailed() {
                        activity.runOnUiThread { activity.hideLoading() }
                    }
                }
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
        TcxSavedUtil.saveWidthTcx(
            activity, track, saveTime,
            TcxSavedUtil.getFileNameWidthSystemTime(activity.mCycleRecordListBean!!.filePath),
            activity.mCycleRecordListBean!!.temperature?.toInt() ?: 0,
            object : OnSaveGpxFileHandler {
                override fun onSaveSuccess(filePath: String?) {
                    activity.runOnUiThread {
                        activity.hideLoading()
                        activity.saveGPxFilePath(filePath)
                    }
                }

                override fun onSaveFailed() {
                    activity.runOnUiThread { activity.hideLoading() }
                }
            }
        )
    }

    /**
     * Keeps the last good path; a null or empty result from a later save does not clear an earlier
     * one.
     */
    internal fun saveGPxFilePath(filePath: String?) {
        if (!StringUtils.isEmpty(filePath)) {
            mGPXFilePath = filePath
        }
    }

    private var mGPXFilePath: String? = null

    /**
     * Builds one Track with a single segment holding every non-null record in list order. Returns
     * null when the records or the record bean are missing.
     */
    private fun getGPXData(): Track? {
        var track: Track? = null
        if (mRecordList != null && !mRecordList!!.isEmpty() && mCycleRecordListBean != null) {

            val trackSegmentList: List<TrackSegment> = ArrayList()
            var trackPointList: MutableList<TrackPoint?> = ArrayList()

            if (mRecordList!!.size == 0) {
                return null
            }

            for (bean in mRecordList!!) {
                if (bean != null) {

                    // Each point's time is the ride start (minute precision) plus the record's
                    // drivingTime in seconds. For example, a 10:00 start and drivingTime 90 give
                    // 10:01:30.
                    val dateTime4Save = DateTimeUtil.getDateToString(
                        DateTimeUtil.getDates(
                            mCycleRecordListBean!!.dateTime,
                            "yyyy-MM-dd HH:mm"
                        ).time + bean.drivingTime * 1000, "yyyy-MM-dd HH:mm:ss"
                    )
                    // The same instant is kept both as a Date and as the formatted string, so both
                    // are written from one source.
                    val time4Save = DateTimeUtil.getDates(dateTime4Save, "yyyy-MM-dd HH:mm:ss")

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


    private var pathOverlay: PathOverlay? = null
    private var wayPointsOverlay: WayPointsOverlay? = null

    /**
     * Create PathOverlay And Plot Route
     */
    private fun createOverlays() {
        if (mMapView == null) return
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        pathOverlay = PathOverlay(
            resources.getColor(R.color.blue_map_paint), metrics.density * 6, this)
        addRoutePath()
    }

    private fun addPathMarker(recordList: ArrayList<CycleRecordBean>?) {
        if (recordList != null && !recordList.isEmpty()) {
            val wayPointsList = ArrayList<OsmMarkerOverlayBean>()
            // The start and end markers come from the first and last entries. A one-point list
            // puts both markers at the same spot.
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
            // mMapView is dereferenced without a check; this is reached only from addRoutePath
            // after createOverlays has confirmed the map exists.
            mMapView!!.overlays.add(wayPointsOverlay)
        }
    }

    private var mapDisplayRecordList: ArrayList<CycleRecordBean>? = null

    private fun rebuildRoutePaht() {
        // Fills mapDisplayRecordList, which addRoutePath and addPlanarView read; it must run
        // before either of them.
        val mPrevenLatLngUtil = PrevenLatLngUtil()
        mapDisplayRecordList = mPrevenLatLngUtil.getLatLng(mRecordList)
    }

    private fun addRoutePath() {
        if (pathOverlay == null) {
            return
        }
        // Indoor rides, whether flagged on the bean or detected from the coordinates below, draw
        // no route, markers or camera move.
        if (mRecordList == null || mRecordList!!.isEmpty() || (mCycleRecordListBean != null && mCycleRecordListBean!!.isIndoorCycling)) {
            return
        }
        if (PrevenLatLngUtil.isIndoorCyclingLatLngData(mRecordList)) {
            return
        }
        for (bean in mapDisplayRecordList!!) {
            if (bean != null) {
                // The path overlay takes coordinates in microdegrees. For example, a latitude of
                // 31.2345 becomes 31234500.
                pathOverlay!!.addPoint((bean.latitude * 1E6).toInt(), (bean.longitude * 1E6).toInt())
            }
        }
        mMapView!!.overlays.add(pathOverlay)
        addPathMarker(mapDisplayRecordList)
        moveToPosition(mapDisplayRecordList)
        moveToPosition(mapDisplayRecordList)
    }


    lateinit var planarTrajectoryView: PlanarTrajectoryView

    /**
     * Requires at least two drawable points and a file path. The work is skipped when a route
     * image for this ride's save time already exists.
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
            // The file-existence check runs on a worker thread; the view update happens on the UI
            // thread.
            Thread {
                val saveTime = DisplayMapRouteImgUtil.getSaveTimeFromPath(mCycleRecordListBean!!.filePath!!)
                if (saveTime != null && !DisplayMapRouteImgUtil.isHadImageFile(
                        mContext,
                        saveTime,
                        ImageSaveUtil.getSaveRoutePicDir(activity.mContext))) {
                    activity.runOnUiThread {
                        planarTrajectoryView.setData(latLngList)
                        // Waits 2 s so the trajectory view can draw, then saves only if it reports
                        // that the path was drawn.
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

    private fun moveToPosition(recordList: ArrayList<CycleRecordBean>?) {
        // A single-point list leaves the camera where it is; otherwise the map centres on the
        // first point at zoom 13.
        if (recordList != null && !recordList.isEmpty() && recordList.size > 1) {
            val firstPoint = recordList[0]
            mController!!.setCenter(GeoPoint(firstPoint.latitude, firstPoint.longitude))
            mController!!.setZoom(13)
        }
    }

    companion object {

        fun start(context: Context, recordListBean: CycleRecordListBean) {
            // Opens nothing when the record has no file path or the file does not exist on disk.
            if (StringUtils.isEmpty(recordListBean.filePath) || !File(recordListBean.filePath).exists()) {
                return
            }
            val intent = Intent(context, DataDetailInfoActivity::class.java)
            val bundle = Bundle()
            // The bean travels under the key "CycleRecordListBean"; the reading side must use the
            // same key.
            bundle.putParcelable("CycleRecordListBean", recordListBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

}
