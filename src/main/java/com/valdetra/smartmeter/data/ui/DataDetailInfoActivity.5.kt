package com.valdetra.smartmeter.data.ui

import android.location.LocationListener
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.util.ReloadMaxOrMinADataUtil
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.TimeUtils

class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener, LocationListener, UploadStravaFileView,
    RefreshStravaTokenView, UploadTrainingFileView {

    private var mCycleRecordListBean: CycleRecordListBean? = null
    private var bastMMARecordList: ArrayList<CycleRecordBean>? = null
    private var mUnitForMetric = false

    lateinit var tvTotalDTime: TextView
    lateinit var tvTotalDMileage: TextView
    lateinit var tvTotalCal: TextView
    lateinit var tvTotalDecline: TextView
    lateinit var tvTotalClimb: TextView
    lateinit var tvAvargeTemp: TextView
    lateinit var tvMaxSlope: TextView
    lateinit var tvMinSlope: TextView


    lateinit var tvAverageSpeed: TextView
    lateinit var tvMaxSpeed: TextView
    lateinit var layoutInfoDSpeed:LinearLayout
    lateinit var layoutInfoAltitude:LinearLayout
    lateinit var tvAverageAltitude: TextView
    lateinit var tvMaxAltitude: TextView
    lateinit var layoutInfoDHrm:LinearLayout
    lateinit var tvAverageHrm: TextView
    lateinit var tvMaxHrm: TextView
    lateinit var layoutInfoDPower:LinearLayout
    lateinit var tvAveragePower:TextView
    lateinit var tvMaxPower:TextView
    lateinit var layoutInfoDCadence:LinearLayout
    lateinit var tvAverageCadence:TextView
    lateinit var tvMaxCadence:TextView

    // Fills the totals, unit labels and MIN/AVG/MAX rows; in bastMMARecordList
    // index 0 holds the maxima, 1 the minima and 3 the averages.
    private fun refreshTotalInfoView() {
        // The rebuilt list is recomputed from mRecordList on every call; each entry is one
        // aggregate record, read by position: 0 maxima, 1 minima, 3 averages. Index 2 is never
        // read here.
        bastMMARecordList=ReloadMaxOrMinADataUtil().rebuildMaxOrMinData(mRecordList)
        // Fewer than four entries would make get(3) throw, so the whole refresh is skipped and
        // every view keeps its previous text, including the unit labels below.
        if(bastMMARecordList.isNullOrEmpty()||bastMMARecordList!!.size<4){
            return
        }
        if (null != mCycleRecordListBean) {
            if (mCycleRecordListBean!!.temperature!=null) {
                // Despite its name, a true mUnitForMetric selects imperial output throughout this
                // method: Fahrenheit, miles, feet and mph.
                if(mUnitForMetric) {
                    tvAvargeTemp.text = FormatUtil.format(NumberUtil.tempCToF(mCycleRecordListBean!!.temperature!!))
                }else{
                    tvAvargeTemp.text =  mCycleRecordListBean!!.temperature!!.toString()
                }
            }else{
                tvAvargeTemp.text = "0"
            }
            // totalDrivingTime is scaled by 1000 before formatting, so it is taken to be in
            // seconds; for example, 3600 becomes 3,600,000.
            tvTotalDTime.text = TimeUtils.getTimeFromStamp(mCycleRecordListBean!!.totalDrivingTime * 1000L)
            // A null mileage shows the literal "0", not "0.00", so the formatting of a null total
            // differs from that of a real zero.
            if(mCycleRecordListBean!!.totalDrivingMileage!=null) {
                if(mUnitForMetric) {
                    tvTotalDMileage.text = FormatUtil.format(NumberUtil.kilometerToMile(mCycleRecordListBean!!.totalDrivingMileage!!))
                }else{
                    tvTotalDMileage.text = FormatUtil.format(mCycleRecordListBean!!.totalDrivingMileage!!)
                }
            }else{
                tvTotalDMileage.text = "0"
            }
            if(mCycleRecordListBean!!.totalCalorie!=null) {
                tvTotalCal.text = mCycleRecordListBean!!.totalCalorie!!.toString()
            }else{
                tvTotalCal.text = "0"
            }
            if(mCycleRecordListBean!!.totalDecline!=null) {
                // With mUnitForMetric false and a non-null decline, no branch sets the text, so
                // tvTotalDecline keeps whatever it already showed. The climb block below behaves
                // the same way.
                if(mUnitForMetric) {
                    tvTotalDecline.text = FormatUtil.format(NumberUtil.metreToFoot(mCycleRecordListBean!!.totalDecline!!))
                }
            }else{
                tvTotalDecline.text = "0"
            }
            if(mCycleRecordListBean!!.totalClimb!=null) {
                if(mUnitForMetric) {
                    tvTotalClimb.text = FormatUtil.format(NumberUtil.metreToFoot(mCycleRecordListBean!!.totalClimb!!))
                }
            }else{
                tvTotalClimb.text = "0"
            }

            // Speed averages and maxima come from mCycleRecordListBean, while the other metrics
            // come from the rebuilt list. When mCycleRecordListBean is null, the speed AVG and MAX
            // cells are left untouched.
            tvAverageSpeed.text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.averageSpeed)
            tvMaxSpeed.text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.fastestSpeed)
            (layoutInfoDSpeed.getChildAt(2) as TextView).text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.averageSpeed)
            (layoutInfoDSpeed.getChildAt(3) as TextView).text= checkValueNotNullWidthUnit(mCycleRecordListBean!!.fastestSpeed)
        }
        if(mUnitForMetric) {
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
        // The childCount guard keeps getChildAt from returning null and failing the cast when a
        // layout has fewer cells than expected.
        if (layoutInfoDSpeed.childCount>=4) {         //  MIN
            (layoutInfoDSpeed.getChildAt(1) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(1).speed)
        }

        if (layoutInfoAltitude.childCount>=4) {         //  MIN - AVG - MAX
            (layoutInfoAltitude.getChildAt(1) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(1).altitude)
            (layoutInfoAltitude.getChildAt(2) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(3).altitude)
            (layoutInfoAltitude.getChildAt(3) as TextView).text=checkValueNotNullWidthUnit(bastMMARecordList!!.get(0).altitude)
        }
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

        // The arguments go in MIN, AVG, MAX order. A null metric becomes 0f, so a missing value is
        // treated the same as a recorded zero when deciding visibility.
        checkDataInfoVisiable(layoutInfoDSpeed,bastMMARecordList!!.get(1).speed, bastMMARecordList!!.get(3).speed,  bastMMARecordList!!.get(0).speed)
        checkDataInfoVisiable(layoutInfoAltitude,bastMMARecordList!!.get(1).altitude?.toFloat()?:0f, bastMMARecordList!!.get(3).altitude?.toFloat()?:0f,  bastMMARecordList!!.get(0).altitude?.toFloat()?:0f)
        checkDataInfoVisiable(layoutInfoDHrm,bastMMARecordList!!.get(1).hrmValue?.toFloat()?:0f, bastMMARecordList!!.get(3).hrmValue?.toFloat()?:0f,  bastMMARecordList!!.get(0).hrmValue?.toFloat()?:0f)
        checkDataInfoVisiable(layoutInfoDPower,bastMMARecordList!!.get(1).power?.toFloat()?:0f, bastMMARecordList!!.get(3).power?.toFloat()?:0f,  bastMMARecordList!!.get(0).power?.toFloat()?:0f)
        checkDataInfoVisiable(layoutInfoDCadence,bastMMARecordList!!.get(1).cadence?.toFloat()?:0f, bastMMARecordList!!.get(3).cadence?.toFloat()?:0f,  bastMMARecordList!!.get(0).cadence?.toFloat()?:0f)

        // This runs after checkDataInfoVisiable, so the backgrounds are applied after row
        // visibility has been decided.
        setDataInfoBg()

        // Speed and altitude unit labels are set only in the imperial branch. After switching
        // back, tvInfoDSpeedTUnit and tvInfoDAltitudeUnit keep the mph and ft text until something
        // else resets them.
        if(mUnitForMetric) {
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



}
