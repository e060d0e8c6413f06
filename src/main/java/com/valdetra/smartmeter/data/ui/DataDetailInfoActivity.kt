package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.adapter.CircleRecordAdapter
import com.valdetra.smartmeter.data.osm.overlay.WayPointsOverlay
import com.valdetra.smartmeter.okhttp.bean.StravaUploadResultBean
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.okhttp.model.RefreshTokenModel
import com.valdetra.smartmeter.okhttp.model.UploadStravaFileModel
import com.valdetra.smartmeter.okhttp.model.UploadTrainingFileModel
import com.valdetra.smartmeter.widget.PlanarTrajectoryView
import com.valdetra.smartmeter.window.DataInfoSummaryWindow
import com.valdetra.smartmeter.window.ShareDataWindow
import com.valdetra.smartmeter.window.UploadDataWindow

import java.io.File
import java.util.ArrayList

import org.osmdroid.api.IMapController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.PathOverlay

class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener, LocationListener,
    UploadStravaFileView, RefreshStravaTokenView, UploadTrainingFileView {
    companion object {
        /**
         * The record goes into the Intent as a Parcelable, so the screen gets its own unparcelled
         * copy and changes to it do not reach the caller's object.
         */
        fun start(context: Context, recordListBean: com.valdetra.smartmeter.protocol.bean.CycleRecordListBean) {
            // Opens the detail screen only when the record has a non-empty file path that exists
            // on disk; otherwise the call does nothing and no screen is shown.
            if (!com.valdetra.smartmeter.utils.StringUtils.isEmpty(recordListBean.filePath)&&File(recordListBean.filePath).exists()){
                val intent = Intent(context, DataDetailInfoActivity::class.java)
                val bundle=Bundle()
                // The key "CycleRecordListBean" is the name the record travels under in the
                // extras, so whatever reads it back must use exactly this string.
                bundle.putParcelable("CycleRecordListBean", recordListBean)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
    }
    /**
     * Starts as true, so the map is the assumed display until something sets it otherwise.
     */
    private var isHadMap:Boolean = true
    private  var lmgr: LocationManager? = null
    /**
     * Stays null until the activity receives a location update as a LocationListener.
     */
    private  var lastLocation: Location? = null
    /**
     * Starts as false; it holds the metric/imperial choice for unit labels.
     */
    private var mUnitForMetric: Boolean = false
    /**
     * Four distinct request codes for the write permission, one per action that needs it (saving a
     * picture, saving, sharing or uploading the GPX file), so a permission result can be traced
     * back to the action that asked for it.
     */
    val RequestWritePermissonCode_SavePicture: Int = 58
    val RequestWritePermissonCode_SaveGPX: Int = 59
    val RequestWritePermissonCode_ShareGPX: Int = 60
    val RequestWritePermissonCode_UploadGPX: Int = 61
    private var mCycleRecordListBean: com.valdetra.smartmeter.protocol.bean.CycleRecordListBean? = null
    private var recordCircleBeans: ArrayList<com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean>? = null
    private var bastMMARecordList: ArrayList<com.valdetra.smartmeter.protocol.bean.CycleRecordBean>? = null
    private  var mapDisplayRecordList: ArrayList<com.valdetra.smartmeter.protocol.bean.CycleRecordBean>? = null
    private var circleRecordAdapter: CircleRecordAdapter? = null
    /**
     * These views are lateinit, so touching any of them before it is assigned throws
     * UninitializedPropertyAccessException.
     */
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
    lateinit var layoutTitle: LinearLayout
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
    private  var mController: IMapController? = null
    private var pathOverlay: PathOverlay? = null
    private var wayPointsOverlay: WayPointsOverlay? = null
    lateinit var planarTrajectoryView: PlanarTrajectoryView
    private var shareDataWind: ShareDataWindow? = null
    /**
     * These models take this activity as their callback view, so they are built while the activity
     * is constructed, and each result comes back through the matching view interface that this
     * class implements.
     */
    private val mUploadStravaFileModel=UploadStravaFileModel(this)
    private val mUploadTrainingFileModel=UploadTrainingFileModel(this)
    private val mRefreshTokenModel=RefreshTokenModel(this)
    private  var uploadDataWindow:UploadDataWindow?=null
    /**
     * Holds the GPX file path for sharing or upload and is null until one has been set.
     */
    private var mGPXFilePath:String?=null
    private  var mStravaUploadResultBean: StravaUploadResultBean?=null
    /**
     * lateinit, so it must be assigned before first use; reading it earlier throws.
     */
    private lateinit var prefs:SharedPreferences
}
