/*
 * Shows a recorded track on an osmdroid MapView: initMapView stores the map's controller, the
 * default preferences and the track list on this instance, and createOverlays then draws the track
 * as a line, adds start and end markers, centres on a middle point and zooms to the track's area.
 * initMapView must be called first, because createOverlays and its private helpers read
 * mController and mRecordList from these fields. All state lives on the instance, so one object
 * serves one map.
 */
package com.valdetra.smartmeter.data.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.bean.OsmMarkerOverlayBean
import com.valdetra.smartmeter.data.gpx.bean.TrackPoint
import com.valdetra.smartmeter.data.osm.overlay.WayPointsOverlay
import com.valdetra.smartmeter.utils.DisplayOSMZoomUtil

import org.osmdroid.api.IMapController
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.PathOverlay

class DisplayGuideBookMapUtil {

    /**
     * Inside apply, controller is the MapView's own controller, while mController and prefs are
     * this class's fields. The keep-screen-on flag reads "ui.display_keep_on" and defaults to
     * true. The !! on prefs does not throw here, because prefs was assigned just above.
     */
    fun initMapView(mMapView: MapView, context: Context, recordList: java.util.ArrayList<com.valdetra.smartmeter.data.gpx.bean.TrackPoint>?) {
        mMapView.apply {
            setMultiTouchControls(true)
            mController = controller
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            mRecordList = recordList
            setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)

            setBuiltInZoomControls(true)
            setKeepScreenOn(prefs?.getBoolean(
                    "ui.display_keep_on", true)!!);
            isTilesScaledToDpi=true
        }

    }

    fun createOverlays(mMapView: MapView, context: Context) {
        val dm = context.resources.displayMetrics
        // The stroke width is 6 density-independent pixels: on a screen with density 2.0 the line
        // is 12 px wide.
        pathOverlay = PathOverlay(context.resources.getColor(R.color.blue_map_paint), dm.density * 6,context)

        // Points are added to the overlay before it is attached to the map; the list is read once,
        // so later changes to mRecordList are not drawn.
        addRoutePath()
        mMapView.getOverlays().add(pathOverlay)
        addPathMarker(mMapView, context)
        moveToPosition()
        moveToPosition()
        // This runs after the centring above, so the view it sets is the last one applied.
        val area = DisplayOSMZoomUtil.computeArea(mRecordList)
        DisplayOSMZoomUtil.zoomToBounds(area, mMapView)
    }

    /**
     * Does nothing when pathOverlay is null, which is the case before createOverlays has built it.
     * Null entries in the list are skipped.
     */
    private fun addRoutePath() {
        if (pathOverlay == null){
            return
        }
        mRecordList?.let {
            if (it.isNotEmpty()) {
                for (trackPoint in it) {
                    if (trackPoint == null) {
                        continue
                    }
                    // PathOverlay takes coordinates in degrees
                    pathOverlay?.addPoint(trackPoint.latitude, trackPoint.longitude)
                }
            }
        }
    }

    /**
     * Acts only when the list has at least two points and picks index size/2. With 5 points that
     * is index 2, and with 4 points it is also index 2. A one-point list leaves the view
     * unchanged. mController!! throws if initMapView was not called.
     */
    private fun moveToPosition() {
        mRecordList?.let {
            if (it.isNotEmpty()){
                if (it.size>1){
                    val trackPoint = it[it.size/2]
                    val startPoint = GeoPoint(trackPoint.latitude, trackPoint.longitude)
                    mController!!.setCenter(startPoint)
                    mController!!.setZoom(15)
                }
            }
        }
    }

    /**
     * Uses the first and last entries. With a one-point list, both markers sit at the same
     * position. A null end is left out, but the marker overlay is still added.
     */
    private fun addPathMarker(mMapView: MapView?, context: Context) {
        mRecordList?.let {
            if (it.isNotEmpty()) {
                val osmMarkerList = ArrayList<OsmMarkerOverlayBean>()
                val start = it.get(0)
                val end = it.get(it.size - 1)
                if (start != null) {
                    val startBean = OsmMarkerOverlayBean()
                    startBean.latitude = start.latitude
                    startBean.longitude = start.longitude
                    startBean.drawable = context.resources.getDrawable(R.mipmap.ic_map_start)
                    osmMarkerList.add(startBean)
                }

                if (end != null){
                    val endBean = OsmMarkerOverlayBean()
                    endBean.latitude = end.latitude
                    endBean.longitude = end.longitude
                    endBean.drawable = context.resources.getDrawable(R.mipmap.ic_map_end)
                    osmMarkerList.add(endBean)
                }
                wayPointsOverlay = WayPointsOverlay(context, "Guide Book Point", osmMarkerList)
                mMapView!!.getOverlays().add(wayPointsOverlay)
            }
        }
    }

    private var prefs: SharedPreferences? = null
    private var pathOverlay: PathOverlay? = null
    private var wayPointsOverlay: WayPointsOverlay? = null
    var mController: IMapController? = null
    /**
     * Holds the same list object passed to initMapView; the list is not copied.
     */
    var mRecordList: java.util.ArrayList<com.valdetra.smartmeter.data.gpx.bean.TrackPoint>? = null

}
