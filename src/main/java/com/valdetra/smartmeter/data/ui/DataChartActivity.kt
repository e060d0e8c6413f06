/*
 * Shows one recorded ride as a line chart for the metric given by the "Type" extra: speed,
 * altitude, temperature, slope, Calender, heart rate or power. initView reads the extras and picks
 * the colours and title, then parses the file named by "RecordFilePath" on a pooled background
 * thread. refreshCharView runs on the UI thread once parsing succeeds; it turns the records into
 * chart entries and padded axis bounds. initChartData styles the chart, and setData either builds
 * the single data set or swaps in new values. Nothing is drawn when the path is empty, parsing
 * returns null or no entry survives the filtering.
 */
package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.Utils
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.custom.MyMarkerView
import com.valdetra.smartmeter.data.util.DataUtil
import com.valdetra.smartmeter.data.util.GPSUtils
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.ThreadManager

class DataChartActivity : BaseActivity() {
    lateinit var chart: LineChart
    /**
     * Written by the background parse in initView and read by refreshCharView on the UI thread; it
     * stays null until parsing returns.
     */
    var mRecordList: ArrayList<CycleRecordBean>? = null
    /**
     * Falls back to speed when the intent carries no "Type" extra.
     */
    var mType: Int = DataUtil.Companion.Chart_Speed
    var filePath: String? = null
    var lineColor: Int = 0
    var fillColor: Int = 0
    var gradientDrawable: Drawable? = null

    override fun contentViewId(): Int {
        return R.layout.activity_data_chart
    }

    override fun initView() {
        if (intent.hasExtra("Type")) {
            mType = intent.getIntExtra("Type", DataUtil.Companion.Chart_Speed)
        }
        if (intent.hasExtra("RecordFilePath")) {
            filePath = intent.getStringExtra("RecordFilePath")

        }
        // Defaults are set before the type branch, so a type that matches no branch keeps the
        // blue_58cbf1 line, fill and gradient.
        chart = findViewById<View>(R.id.chart_data_info_line) as LineChart
        lineColor = resources.getColor(R.color.blue_58cbf1)
        fillColor = resources.getColor(R.color.tran_blue_58cbf1_30)
        gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_blue_58cbf1, null)
        if (mType == DataUtil.Companion.Chart_Speed) {
            setTitleName(getString(R.string.speed_km_h, getString(R.string.km_h_en)))
            lineColor = resources.getColor(R.color.blue_map_line)
            fillColor = resources.getColor(R.color.blue_map_line)
            gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_blue_map, null)
        } else if (mType == DataUtil.Companion.Chart_Altitude) {
            lineColor = resources.getColor(R.color.green_chart_speed_30)
            fillColor = resources.getColor(R.color.green_01c98c)
            gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_blue_58cbf1, null)
        } else if (mType == DataUtil.Companion.Chart_Temperature) {
            setTitleName(getString(R.string.temperature_km_h))
            lineColor = resources.getColor(R.color.blue_58cbf1)
            fillColor = resources.getColor(R.color.tran_blue_58cbf1_30)
            gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_blue_58cbf1, null)
        } else if (mType == DataUtil.Companion.Chart_Slope) {
            setTitleName(getString(R.string.slope_chart_explame))
            lineColor = resources.getColor(R.color.color_slope)
            fillColor = resources.getColor(R.color.color_slope)
            gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_slop, null)
        } else if (mType == DataUtil.Companion.Chart_Calender) {
            setTitleName(getString(R.string.cadence_minute))
            lineColor = resources.getColor(R.color.orange_faa037)
            fillColor = resources.getColor(R.color.orange_faa037)
            gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_orange_faa037, null)
        } else if (mType == DataUtil.Companion.Chart_Hrm) {
            setTitleName(getString(R.string.heart_rate_time_minute))
            lineColor = resources.getColor(R.color.red_ed5959)
            fillColor = resources.getColor(R.color.tran_red_ed5959_30)
            gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_red_ed5959, null)
        } else if (mType == DataUtil.Companion.Chart_Power) {
            lineColor = resources.getColor(R.color.color_power)
            fillColor = resources.getColor(R.color.color_power)
            gradientDrawable = resources.getDrawable(R.drawable.bg_gradient_power, null)
        }
        if (!StringUtils.isEmpty(filePath)) {
            // Parsing runs off the UI thread; only the chart update is posted back with
            // runOnUiThread, because the chart view must be touched on the UI thread.
            ThreadManager.getShortPool().execute {
                val util = LoadRecordDataUtil.getInstance(this@DataChartActivity)
                mRecordList = util.parserDetailRecord(filePath!!)
                // A null result ends the task silently, so the chart stays empty and no error is
                // shown.
                if (mRecordList == null) {
                    return@execute
                }
                runOnUiThread { refreshCharView() }
            }
        }
    }

    private fun refreshCharView() {
        if (mRecordList == null || mRecordList!!.isEmpty()) {
            return
        }

        val values = ArrayList<Entry>()
        val size = mRecordList!!.size
        var maxValue = 0f
        var minValue = 0f
        var value: Float
        // Bezier smoothing is the default for every type; the slope branch in the loop switches it
        // to stepped.
        var mode: LineDataSet.Mode = LineDataSet.Mode.HORIZONTAL_BEZIER

        // Tracks the largest drivingTime accepted so far. A record is kept only if its time is
        // strictly greater, so repeated or backwards times are dropped. For example, times 1, 2,
        // 2, 1, 3 keep only 1, 2 and 3, which keeps the x values rising.
        var maxValue1 = -1
        var lastLatitudeTemp = 0.0
        var lastLongitudeTemp = 0.0
        var distance = 0.0f
        for (i in 0..size - 1) {
            val bean = mRecordList!!.get(i)
            // Records without a mileage are skipped before the time check, so they never advance
            // maxValue1.
            if (bean.drivingMileage == null) {
                LogUtil.e("===Bean为空或者=drivingMileage为空=====false")
                continue
            }
            if (bean.drivingTime > maxValue1) {
                maxValue1 = bean.drivingTime
            } else {
                continue
            }

            // The first record seeds the previous GPS point and the starting mileage, so the slope
            // distance begins at the recorded mileage. Its own step distance is 0, so it adds no
            // slope entry.
            if (i == 0) {
                lastLatitudeTemp = bean.latitude
                lastLongitudeTemp = bean.longitude
                distance = bean.drivingMileage ?: 0f
            }
            // Speed is the starting value, so a type that matches no branch below is charted as
            // speed.
            value = (bean.speed ?: 0).toFloat()
            if (mType == DataUtil.Companion.Chart_Speed) {
                value = (bean.speed ?: 0).toFloat()
            } else if (mType == DataUtil.Companion.Chart_Altitude) {
                value = (bean.altitude ?: 0).toFloat()
            } else if (mType == DataUtil.Companion.Chart_Temperature) {
                value = (bean.temperature ?: 0).toFloat()
            } else if (mType == DataUtil.Companion.Chart_Slope) {
                mode = LineDataSet.Mode.STEPPED
                value = (bean.slope ?: 0).toFloat()
            } else if (mType == DataUtil.Companion.Chart_Calender) {
                value = (bean.cadence ?: 0).toFloat()
                // Zero or negative cadence, heart rate and power samples are left out entirely
                // rather than plotted as dips to zero, so those lines can have gaps in x.
                if (value <= 0) continue;
            } else if (mType == DataUtil.Companion.Chart_Hrm) {
                value = (bean.hrmValue ?: 0).toFloat()
                if (value <= 0) continue
            } else if (mType == DataUtil.Companion.Chart_Power) {
                value = (bean.power ?: 0).toFloat()
                if (value <= 0) continue
            }
            // Both bounds start at 0. The minimum therefore moves only for negative values, and
            // the maximum only for positive ones.
            if (maxValue < value) {
                maxValue = value
            }
            if (minValue > value) {
                minValue = value
            }

            // 坡度图以累计里程作为横轴，其余以骑行时间作为横轴
            if (mType == DataUtil.Companion.Chart_Slope) {
                // The step distance between consecutive kept points is added to the running
                // mileage, which becomes the x value.
                val dis = Math.abs(GPSUtils.getDistance(lastLatitudeTemp, lastLongitudeTemp, bean.latitude, bean.longitude))
                lastLatitudeTemp = bean.latitude
                lastLongitudeTemp = bean.longitude
                distance += dis.toFloat()
                LogUtil.e("---图表中算里程  里程：" + distance)
                // Points that did not move add no entry, because a repeated x value would stack
                // several slopes on one distance.
                if (dis > 0) {
                    values.add(Entry(distance, value))
                }
            } else {
                // The y value is cut to a whole number, so 23.7 is plotted as 23.
                values.add(Entry(bean.drivingTime.toFloat(), value.toInt().toFloat()))
            }
        }
        // Head room above the peak: a maximum of 50 becomes 50 + 50/2.5 = 70, and 5 becomes 6. A
        // maximum of 1 or less is left as it is.
        if (maxValue > 10) {
            maxValue += maxValue / 2.5f
        } else if (maxValue > 1) {
            maxValue += 1f
        }
        // A negative minimum is pushed down by a third, so -9 becomes -12. A non-negative minimum
        // stays 0, so the axis starts at zero.
        if (minValue < 0) {
            minValue = minValue + minValue / 3f
        }
        if (!values.isEmpty()) {
            val unitStr = getString(R.string.km_en)
            setDataInfo(values, maxValue, minValue, unitStr, lineColor, fillColor, gradientDrawable, mode)
        }
    }

    private fun setDataInfo(values: ArrayList<Entry>, maxValue: Float, minValue: Float, unitStr: String, lineColor: Int, fillColor: Int,
                            gradientDrawable: Drawable?, mode: LineDataSet.Mode) {
        initChartData(chart, values, maxValue, minValue, unitStr, lineColor, fillColor, gradientDrawable, mode)
    }

    /**
     * 初始化折线图的样式并设置数据
     */
    fun initChartData(chart: LineChart, values: ArrayList<Entry>, maximum: Float, minimum: Float, labelUnit: String, lineColor: Int,
                      fillColor: Int, gradientDrawable: Drawable?, mode: LineDataSet.Mode) {
        // The left and bottom offsets of 70 px leave room for the y labels and the bottom edge.
        // The right offset is 0 because the right axis is disabled.
        chart.setViewPortOffsets(70f, 30f, 0f, 70f)
        chart.setBackgroundColor(Color.WHITE)

        chart.getDescription().isEnabled = true

        chart.setTouchEnabled(true)

        val mv = MyMarkerView(this, R.layout.custom_marker_view)
        mv.setChartView(chart)
        chart.setMarker(mv);
        chart.setDragEnabled(true)

        chart.setScaleEnabled(true)

        chart.setPinchZoom(false)


        chart.setDrawGridBackground(false)
        // Tapping highlights the nearest point only if it is within 300 dp of the touch.
        chart.setMaxHighlightDistance(300f)

        val x = chart.getXAxis()
        x.position = XAxis.XAxisPosition.BOTTOM
        x.setDrawGridLines(false)
        x.textColor = Color.BLACK
        x.setLabelUnit(labelUnit)
        // The x axis draws no labels, so the unit passed in as labelUnit is never shown on screen.
        x.setDrawLabels(false)
        val leftAxis = chart.getAxisLeft()
        // Asks for about six y labels without forcing exactly six, so the library may round the
        // steps.
        leftAxis.setLabelCount(6, false)
        leftAxis.setTextColor(Color.BLACK)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

        leftAxis.setDrawGridLines(true)
        leftAxis.setAxisLineColor(resources.getColor(R.color.green_chart_speed))

        // Fixed bounds from refreshCharView override the automatic range, so the head room
        // computed there is what the user sees.
        leftAxis.setAxisMaximum(maximum)
        leftAxis.setAxisMinimum(minimum)

        val rightAxis = chart.getAxisRight()
        rightAxis.isEnabled = false

        chart.setPinchZoom(false)
        chart.setScaleXEnabled(true)
        // Only horizontal zoom is allowed, so the y bounds stay fixed while the time or distance
        // axis is zoomed.
        chart.setScaleYEnabled(false)

        chart.getLegend().isEnabled = false

        chart.animateXY(2000, 2000)


        // Inverts whatever auto-scale setting the chart currently has, so the result depends on
        // how many times this method has already run.
        chart.setAutoScaleMinMaxEnabled(!chart.isAutoScaleMinMaxEnabled())
        setData(values, lineColor, fillColor, gradientDrawable, mode)

        chart.invalidate()
    }

    private fun setData(values: ArrayList<Entry>, lineColor: Int, fillColor: Int, gradientDrawable: Drawable?, mode: LineDataSet.Mode) {
        var set1: LineDataSet
        // If a data set already exists, only its entries are replaced and the chart is told to
        // recompute. The mode, colours and fill set in the else branch are not applied again.
        if (chart.getData() != null && (chart.getData() as LineData).getDataSetCount() > 0) {
            set1 = (chart.getData() as LineData).getDataSetByIndex(0) as LineDataSet
            set1.values = values
            (chart.getData() as LineData).notifyDataChanged()
            chart.notifyDataSetChanged()


        } else {
            set1 = LineDataSet(values, "DataSet")
            set1.setMode(mode)
            set1.cubicIntensity = 0.2f
            set1.setDrawFilled(true)
            set1.setDrawCircles(false)
            set1.setLineWidth(1.8f)
            set1.setCircleRadius(4f)
            set1.setCircleColor(Color.WHITE)
            set1.setHighLightColor(Color.rgb(244, 117, 117))
            set1.setColor(lineColor)
            // Drawable fills are used only on API 18 and above. Older devices, or a null drawable,
            // fall back to the plain fill colour.
            if (Utils.getSDKInt() >= 18) {
                if (gradientDrawable != null) {
                    set1.setFillDrawable(gradientDrawable)
                } else {
                    set1.setFillColor(fillColor!!)
                }
            } else {
                set1.setFillColor(fillColor!!)
            }
            set1.setFillAlpha(100)
            set1.setDrawHorizontalHighlightIndicator(false)
            // The fill is drawn down to the left axis minimum rather than to zero, so the area
            // reaches the chart bottom even when the minimum is negative.
            set1.setFillFormatter { dataSet, dataProvider -> chart.getAxisLeft().getAxisMinimum() }

            // create a data object with the datasets
            val data = LineData(set1)
            data.setValueTextSize(9f)
            // Value labels are turned off because each sample would otherwise print its number
            // along the dense line.
            data.setDrawValues(false)

            // set data
            chart.setData(data)
        }
    }

    companion object {
        /**
         * type should be one of the DataUtil Chart_ constants; filePath is parsed on a background
         * thread once the screen opens.
         */
        fun start(context: Context, type: Int, filePath: String) {
            val intent = Intent(context, DataChartActivity::class.java)
            // These keys must match the ones initView checks with hasExtra, or the screen falls
            // back to speed and loads nothing.
            intent.putExtra("Type", type)
            intent.putExtra("RecordFilePath", filePath)
            context.startActivity(intent)
        }
    }
}
