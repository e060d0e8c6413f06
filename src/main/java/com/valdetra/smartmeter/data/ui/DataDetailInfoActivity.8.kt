package com.valdetra.smartmeter.data.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.PermissionDialogUtil
import com.valdetra.smartmeter.utils.PermissionSdkUtil
import com.valdetra.smartmeter.utils.StringUtils
import java.io.File
import org.osmdroid.api.IMapController
import org.osmdroid.util.GeoPoint

class DataDetailInfoActivity: BaseWebViewActivity(), View.OnClickListener,
    LocationListener, UploadStravaFileView,
    RefreshStravaTokenView, UploadTrainingFileView {

    // Request codes for the storage permission prompts, assigned when the activity is constructed
    private val RequestWritePermissonCode_SavePicture: Int
    /**
     * These codes tell the four storage-permission requests apart in onRequestPermissionsResult,
     * so each must hold a distinct value.
     */
    private val RequestWritePermissonCode_SaveGPX: Int
    private val RequestWritePermissonCode_ShareGPX: Int
    private val RequestWritePermissonCode_UploadGPX: Int
    private var lastLocation:Location?=null
    private var mController:IMapController?=null
    private var lmgr: LocationManager?=null

    private fun initGPSLocation(){
        lmgr = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Without fine-location permission nothing is read, and lastLocation stays as it was.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation may return null when the GPS provider has no cached fix;
            // displayLocationInfo then leaves the map where it is.
            lastLocation = lmgr!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            displayLocationInfo()
        }

    }

    private fun requestGPSLocation(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            // Updates are requested at most every 10000 ms and only after a move of 10 metres;
            // this activity is the listener, so onLocationChanged runs on each update. It relies
            // on initGPSLocation having already set lmgr, otherwise the non-null assertion throws.
            lmgr!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10f, this)
        }
    }

    /**
     * Each fix replaces lastLocation and recentres the map on it.
     */
    override fun onLocationChanged(location: Location) {
        lastLocation = location
        displayLocationInfo()
    }

    private fun displayLocationInfo() {
        if (lastLocation != null) {
            val point = GeoPoint(lastLocation!!.latitude,lastLocation!!.longitude)
            // mController must be set before any location arrives, or this non-null assertion
            // throws; the null check above covers only the location.
            mController!!.setCenter(point)
            // Zoom level 16 is applied on every update, so a zoom the user set by hand is reset
            // when a new fix comes in.
            mController!!.setZoom(16)
        }
    }

    //申请动态权限回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission counts as granted only when every entry in grantResults is granted; an empty
        // array leaves this false, so a cancelled request is treated as a denial.
        var hasPermission = false
        if (grantResults.isNotEmpty()) {
            hasPermission = true
            for(permission in grantResults) {
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false
                }
            }
        }

        // All four write-permission branches share the same denial path: any non-granted result,
        // or an empty result array, shows the storage-permission prompt instead of retrying the
        // action.
        if (requestCode == RequestWritePermissonCode_SavePicture) {
            if (hasPermission) {
                saveShareImage()
            } else {
                val str = getString(R.string.adk_saved_permission)
                // mContext must be non-null here, or the assertion throws while handling the
                // permission result.
                PermissionDialogUtil.askPermission(mContext!!, str, PermissionSdkUtil.getWritePermission())
            }
        } else if (requestCode == RequestWritePermissonCode_SaveGPX) {
            if (hasPermission) {
                // The first flag selects sharing after save (true for the share request, false for
                // plain save); both requests pass false as the second flag.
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

    companion object {
        fun start(context: Context, recordListBean: CycleRecordListBean) {
            // The activity is opened only when the record has a non-empty file path that exists on
            // disk; otherwise the call does nothing, so callers get no error for a missing file.
            if (!StringUtils.isEmpty(recordListBean.filePath) && File(recordListBean.filePath).exists()) {
                val intent = Intent(context, DataDetailInfoActivity::class.java)
                val bundle = Bundle()
                // The key "CycleRecordListBean" must match the key used when the bean is read back
                // from the intent extras.
                bundle.putParcelable("CycleRecordListBean", recordListBean)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
    }

    override fun initView() {

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Hands each view found in the layout to the base class setters; it must run after the content
     * view is set, or findViewById returns null.
     */
    private fun findView() {
        setTvTOverView(findViewById(R.id.btn_title_data_overview))
        setTvTChart(findViewById(R.id.btn_title_data_chart))
        setScrollView(findViewById(R.id.scrollview_data_info))
        setTvHeartRate(findViewById(R.id.tv_data_info_heart_rate))
        setTvSpeedTitle(findViewById(R.id.tv_data_info_speed))
        setTvAltitudeTitle(findViewById(R.id.tv_data_info_altitude))
        setChartSpeed(findViewById(R.id.chart_data_info_speed))
        setChartAlitude(findViewById(R.id.chart_data_info_altitude))
        setViewDiv(findViewById(R.id.view_data_detail_info_div))

        setChartTemperature(findViewById(R.id.chart_data_info_temperature))

        setRlayoutMap(findViewById(R.id.rlayout_data_detail_map))
        setLayoutTitle(findViewById(R.id.layout_title_status))
        setRlayoutTItle(findViewById(R.id.title_data_info))
        setRlayoutTitleMap(findViewById(R.id.title_data_map))
        setRlayoutPerInfo(findViewById(R.id.layout_data_detail_personinfo))
        setChartHrm(findViewById(R.id.chart_data_info_heart))
        setChartPower(findViewById(R.id.chart_data_info_power))
        setChartCadence(findViewById(R.id.chart_data_info_cadence))
        setChartSlope(findViewById(R.id.chart_data_info_slope))
        setLayoutHeadTop(findViewById(R.id.layout_data_detail_info_head))
        setLayoutSpeed(findViewById(R.id.layout_data_detail_info_speed))
        setLayoutAltitude(findViewById(R.id.layout_data_detail_info_altitude))
        setLayoutCadence(findViewById(R.id.layout_data_detail_info_cadence))
        setLayoutHrm(findViewById(R.id.layout_data_detail_info_hrm))
        setLayoutPower(findViewById(R.id.layout_data_detail_info_power))
        setLayoutTemp(findViewById(R.id.layout_data_detail_info_temp))
        setTvTempTitle(findViewById(R.id.tv_data_info_temp))
        setLayoutSlope(findViewById(R.id.layout_data_detail_info_slope))
        setTvTotalDTime(findViewById(R.id.tv_data_detail_info_total_time))
        setTvTotalDMileage(findViewById(R.id.tv_data_detail_info_total_mileage))
        setTvTotalDMileageUnit(findViewById(R.id.tv_person_page_total_mileage))
        setTvTotalCal(findViewById(R.id.tv_data_detail_info_total_cal))
        setTvTotalDecline(findViewById(R.id.tv_data_detail_info_total_decline))
        setTvTotalDeclineUnit(findViewById(R.id.tv_data_detail_info_total_decline_unit))
        setTvTotalClimb(findViewById(R.id.tv_data_detail_info_total_climb))
        setTvTotalClimbUnit(findViewById(R.id.tv_data_detail_info_total_climb_unit))
        setTvAvargeTemp(findViewById(R.id.tv_data_detail_info_avarge_temp))
        setTvAvargeTempUnit(findViewById(R.id.tv_data_detail_info_avarge_temp_unit))
        setLayoutInfoDSpeed(findViewById(R.id.layout_data_detail_informations_speed))
        setTvInfoDSpeedTUnit(findViewById(R.id.tv_data_detail_informations_speed_unit))
        setLayoutInfoAltitude(findViewById(R.id.layout_data_detail_informations_altitude))
        setTvInfoDAltitudeUnit(findViewById(R.id.tv_data_detail_informations_altitude_unit))
        setLayoutInfoDHrm(findViewById(R.id.layout_data_detail_informations_hrm))
        setLayoutInfoDPower(findViewById(R.id.layout_data_detail_informations_power))
        setLayoutInfoDCadence(findViewById(R.id.layout_data_detail_informations_cadence))
        setTvYear(findViewById(R.id.tv_data_detail_info_year))
        setTvDayMonth(findViewById(R.id.tv_data_detail_info_day_and_month))
        setTvDayTime(findViewById(R.id.tv_data_detail_info_time))
        setTvAverageSpeed(findViewById(R.id.tv_data_detail_info_avarge_speed))
        setTvMaxSpeed(findViewById(R.id.tv_data_detail_info_max_speed))
        setTvAverageAltitude(findViewById(R.id.tv_data_detail_info_avarge_altitude))
        setTvMaxAltitude(findViewById(R.id.tv_data_detail_info_max_altitude))
        setTvAverageCadence(findViewById(R.id.tv_data_detail_info_avarge_cadence))
        setTvMaxCadence(findViewById(R.id.tv_data_detail_info_max_cadence))
        setTvAverageHrm(findViewById(R.id.tv_data_detail_info_avarge_hrm))
        setTvMaxHrm(findViewById(R.id.tv_data_detail_info_max_hrm))
        setTvMinSlope(findViewById(R.id.tv_data_detail_info_min_slope))
        setTvMaxSlope(findViewById(R.id.tv_data_detail_info_max_slope))
        setPlanarTrajectoryView(findViewById(R.id.planartrajectory_data_detail))
        setTvDetailTime(findViewById(R.id.tv_data_detail_info_detailtime))
        setTvTDetailTime(findViewById(R.id.tv_data_detail_info_detailtime_title))
        setTvAveragePower(findViewById(R.id.tv_data_detail_info_avarge_power))
        setTvMaxPower(findViewById(R.id.tv_data_detail_info_max_power))
        setRecyclerViewCircle(findViewById(R.id.recyclerview_data_detail_circle))
        setLayoutCircleRecord(findViewById(R.id.layout_data_detail_circle_record))

    }
}
