package com.valdetra.smartmeter.data.ui

import android.location.LocationListener
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.widget.PlanarTrajectoryView
import org.osmdroid.api.IMapController
import org.osmdroid.views.MapView

/**
 * Each interface here obliges this screen to handle location updates and the callbacks for Strava
 * upload, Strava token refresh and training file upload.
 */
class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener, LocationListener,
    UploadStravaFileView,RefreshStravaTokenView,
    UploadTrainingFileView {

    /**
     * Reading any lateinit view before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var tvYear: TextView

    lateinit var tvDayMonth: TextView
    lateinit var tvDayTime: TextView
    lateinit var tvDetailTime: TextView

    /**title*/
    lateinit var layoutTitle: LinearLayout
    lateinit var recyclerViewCircle: RecyclerView
    lateinit var layoutCircleRecord: LinearLayout

    lateinit var tvTDetailTime: TextView
    lateinit var tvMaxSpeed: TextView

    lateinit var layoutInfoDSpeed: LinearLayout
    lateinit var tvAverageSpeed: TextView
    lateinit var layoutInfoDPower: LinearLayout
    lateinit var tvAveragePower: TextView
    lateinit var tvMaxPower: TextView
    lateinit var layoutInfoDCadence: LinearLayout
    lateinit var tvAverageCadence: TextView
    lateinit var tvMaxCadence: TextView

    lateinit var layoutInfoDHrm: LinearLayout
    lateinit var tvAverageHrm: TextView
    lateinit var tvMaxHrm: TextView
    lateinit var tvAvargeTemp: TextView
    lateinit var tvAvargeTempUnit: TextView

    lateinit var layoutInfoAltitude: LinearLayout
    lateinit var tvAverageAltitude: TextView
    lateinit var tvMaxAltitude: TextView
    lateinit var tvMinSlope: TextView
    lateinit var tvMaxSlope: TextView

    lateinit var tvInfoDSpeedTUnit: TextView
    lateinit var tvInfoDAltitudeUnit: TextView
    lateinit var tvTotalClimbUnit: TextView

    /**
     * Nullable rather than lateinit, so code reading it must handle the null it holds until a list
     * is assigned.
     */
    var bastMMARecordList: ArrayList<CycleRecordBean>? = null

    lateinit var rlayoutTitleMap: RelativeLayout
    lateinit var rlayoutMap: RelativeLayout
    lateinit var rlayoutPerInfo: LinearLayout
    lateinit var rlayoutTItle: RelativeLayout
    /**
     * Nullable, unlike the other views, so every use of the map view or its controller needs a
     * null check.
     */
    var mMapView: MapView? = null
    var mController: IMapController? = null
    /**
     * Starts false, so map-related code should treat the map as absent until this is set.
     */
    var isHadMap:Boolean = false
    var mCycleRecordListBean: CycleRecordListBean? = null
    /**
     * The declaration allows null, so it must be checked before it is used as a file path.
     */
    var mGPXFilePath:String ?= null

    /**图表*/
    lateinit var planarTrajectoryView: PlanarTrajectoryView
}
