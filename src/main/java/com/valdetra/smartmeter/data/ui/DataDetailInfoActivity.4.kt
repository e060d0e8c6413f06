package com.valdetra.smartmeter.data.ui

import android.location.LocationListener
import android.view.View
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseWebViewActivity
import com.valdetra.smartmeter.data.util.DataUtil
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.setting.ui.OpenStreetWebViewActivity
import com.valdetra.smartmeter.utils.StringUtils

/**
 * Detail screen for one cycle record: jumps within the scroll view, opens chart, map and circle
 * screens, and shows share and upload windows.
 */
class DataDetailInfoActivity : BaseWebViewActivity(), View.OnClickListener, LocationListener,
    UploadStravaFileView, RefreshStravaTokenView, UploadTrainingFileView {
    private var mCycleRecordListBean: CycleRecordListBean? = null
    private var mUnitForMetric = false

    override fun onClick(v: View?) {
        // Read once up front so every chart and map branch below sees the same path; stays null
        // while no record is set.
        val filePath = if (mCycleRecordListBean != null) mCycleRecordListBean!!.getFilePath() else null

        when (v?.id) {
            R.id.img_data_info_circle_land -> {
                CircleCountHActivity.start(this)
            }

            R.id.img_data_info_data_summary_tip -> showDataSummaryWindow()

            R.id.btn_title_data_overview -> {
                scrollView.smoothScrollTo(0, 0)
            }

            R.id.btn_title_data_chart -> {
                // Subtracting the chart top margin scrolls so the chart section lands just below
                // that margin rather than flush with the top edge.
                val scrollY = viewDiv.getTop() - resources.getDimensionPixelOffset(R.dimen.data_info_chart_margetop)
                scrollView.smoothScrollTo(0, scrollY)
            }

            R.id.img_title_data_share1, R.id.img_title_data_share -> showShareDataWin()

            R.id.img_title_menu1, R.id.img_title_menu -> showUploadDataWin()

            //chart click
            R.id.chart_data_info_speed -> {
                // Without a record file there is nothing to chart, so the tap is ignored instead
                // of opening an empty chart screen.
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.chart_Speed, filePath)
                }
            }

            R.id.chart_data_info_altitude -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.chart_Altitude, filePath)
                }
            }

            R.id.chart_data_info_cadence -> {
                if (filePath != null) {
                    // Cadence is opened with chart_Calender, the same key its chart is drawn with
                    // in refreshCharViewAfterLoadData.
                    DataChartActivity.start(this, DataUtil.chart_Calender, filePath)
                }
            }

            R.id.chart_data_info_heart -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.chart_Hrm, filePath)
                }
            }

            R.id.chart_data_info_power -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.chart_Power, filePath)
                }
            }

            R.id.chart_data_info_temperature -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.chart_Temperature, filePath)
                }
            }

            R.id.chart_data_info_slope -> {
                if (filePath != null) {
                    DataChartActivity.start(this, DataUtil.chart_Slope, filePath)
                }
            }

            R.id.view_data_detail_map_click -> {
                // isEmpty rejects both null and an empty path, which is what makes the following
                // non-null assertion hold.
                if (StringUtils.isEmpty(filePath)) return
                OpenStreetWebViewActivity.start(this, filePath!!)
            }

            //title click
            R.id.img_title_back1 -> finish()
        }
    }

    /**
     * Redraws every chart from mRecordList, so it has to run after the records are loaded.
     */
    private fun refreshCharViewAfterLoadData() {
        // Only the speed and altitude charts get mUnitForMetric; the other charts are drawn
        // without the unit flag.
        DataUtil.displayCharView(
            layoutSpeed,
            mRecordList,
            DataUtil.chart_Speed,
            chartSpeed,
            getString(R.string.km_en),
            resources.getColor(R.color.blue_map_line),
            resources.getColor(R.color.blue_map_line),
            resources.getDrawable(R.drawable.bg_gradient_blue_map, null),
            mUnitForMetric
        )

        DataUtil.displayCharView(
            layoutAltitude,
            mRecordList,
            DataUtil.chart_Altitude,
            chartAlitude,
            getString(R.string.m_en),
            resources.getColor(R.color.green_chart_speed_30),
            resources.getColor(R.color.green_01c98c),
            resources.getDrawable(R.drawable.bg_gradient_blue_58cbf1, null),
            mUnitForMetric
        )

        // The km_en label here and on heart rate and slope, and m_en on power, are the strings
        // passed in, whatever the measured quantity.
        DataUtil.displayCharView(
            layoutCadence,
            mRecordList,
            DataUtil.chart_Calender,
            chartCadence,
            getString(R.string.km_en),
            resources.getColor(R.color.orange_faa037),
            resources.getColor(R.color.orange_faa037),
            resources.getDrawable(R.drawable.bg_gradient_orange_faa037, null)
        )

        DataUtil.displayCharView(
            layoutHrm,
            mRecordList,
            DataUtil.chart_Hrm,
            chartHrm,
            getString(R.string.km_en),
            resources.getColor(R.color.red_ed5959),
            resources.getColor(R.color.red_ed5959),
            resources.getDrawable(R.drawable.bg_gradient_red_ed5959, null)
        )
        DataUtil.displayCharView(
            layoutPower,
            mRecordList,
            DataUtil.chart_Power,
            chartPower,
            getString(R.string.m_en),
            resources.getColor(R.color.color_power),
            resources.getColor(R.color.color_power),
            resources.getDrawable(R.drawable.bg_gradient_power, null)
        )
        DataUtil.displayCharView(
            layoutSlope,
            mRecordList,
            DataUtil.chart_Slope,
            chartSlope,
            getString(R.string.km_en),
            resources.getColor(R.color.color_slope),
            resources.getColor(R.color.color_slope),
            resources.getDrawable(R.drawable.bg_gradient_slop, null)
        )
    }
}
