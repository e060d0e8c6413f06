/*
 * Turns a list of ride records into a line chart for one quantity, chosen by the Chart_ constants.
 * displayCharView walks the records in order and drops any whose drivingTime does not increase. It
 * converts the chosen field, optionally to imperial units, tracks the value range and builds
 * entries keyed by drivingTime or, for slope, by accumulated GPS distance. It then shows or hides
 * the surrounding layout, pads the y range and hands everything to setDataInfo. setDataInfo runs
 * initChartData for axes and gestures before setData loads the line into the chart's first data
 * set.
 */
package com.valdetra.smartmeter.data.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.utils.Utils
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import kotlin.math.abs

class DataUtil {

    companion object {
        val Chart_Speed = 1//km/h 速度
        val Chart_Temperature = 2//摄氏度 ℃temperature 温度
        val Chart_Slope = 3//坡度 more
        val Chart_Calender = 4//Cadence
        val Chart_Hrm = 5//心率
        val Chart_Altitude = 6//海拔
        val Chart_Power = 7  //功率 瓦

        /**
         * Does nothing for a null or empty list, and leaves the layout's visibility as it was. The
         * chart is only updated when at least one entry survives the filters.
         */
        fun displayCharView(
            layout: LinearLayout,//图表最外层的数据LinearLayout容器
            recordBeanList: java.util.ArrayList<CycleRecordBean>?,//总的数据
            mType: Int,//速度 温度 心率 海拔 功率等 等
            chart: LineChart,
            labelUnit: String,
            color: Int,
            fillColor: Int,
            gradientDrawable: Drawable?,
            mUnitForImperial: Boolean = false ,//单位M模式或者公制
        ) {
            if (!recordBeanList.isNullOrEmpty()) {
                val entries = java.util.ArrayList<Entry>()
                val size = recordBeanList.size
                var maxY: Float? = null//默认初始化值 当maxY或者minY为null的时候示为 无数据 否则 此值可能小于0
                var minY: Float? = null

                var finalUnit = false//坡度图使用阶梯线
                var sportDistance = 0f //运动距离
                var longitude = 0.0
                var latitude = 0.0
                // Holds the last accepted drivingTime; starting at -1 lets a first record with
                // drivingTime 0 pass.
                var time = -1

                for (i in 0 until size) {
                    val cycleRecordBean = recordBeanList[i]

//                    时间未递增时忽略此数据
                    if (cycleRecordBean.drivingTime <= time) {
                        continue
                    }
                    time = cycleRecordBean.drivingTime

//                    记录第一次数据 用于计算距离
                    if (i == 0) {
                        latitude = cycleRecordBean.latitude
                        longitude = cycleRecordBean.longitude
                        sportDistance = cycleRecordBean.drivingMileage ?: 0f
                    }

                    // Raw speed is the default value, so an mType that matches none of the
                    // branches below plots speed without unit conversion.
                    var val1: Float = (cycleRecordBean.speed ?: 0).toFloat()

                    when (mType) {
                        Chart_Speed -> {
                            val1 = if (mUnitForImperial) {
                                NumberUtil.kilometerToMile(cycleRecordBean.speed ?: 0f)
                            } else {
                                (cycleRecordBean.speed ?: 0).toFloat()
                            }
                        }
                        Chart_Temperature -> {
                            val1 = if (mUnitForImperial) {
                                NumberUtil.tempCToF(cycleRecordBean.temperature ?: 0)
                            } else {
                                (cycleRecordBean.temperature ?: 0).toFloat()
                            }
                        }
                        Chart_Slope -> {
                            val1 = (cycleRecordBean.slope ?: 0).toFloat()
                            LogUtil.e(
                                "BleBin",
                                " Slope : $val1  ${cycleRecordBean.drivingMileage}"
                            )
                            // Tells setData to draw this line as steps instead of a smooth curve.
                            finalUnit = true
                        }
                        Chart_Calender -> {
                            val1 = (cycleRecordBean.cadence ?: 0).toFloat()
                            // Cadence, heart rate and power values of zero or less are treated as
                            // missing, so those records add neither an entry nor a range update.
                            if (val1 <= 0) {
                                continue
                            }
                        }
                        Chart_Hrm -> {
                            val1 = (cycleRecordBean.hrmValue ?: 0).toFloat()
                            if (val1 <= 0) {
                                continue
                            }
                        }
                        Chart_Altitude -> {
                            val1 = if (mUnitForImperial) {
                                NumberUtil.metreToFoot(cycleRecordBean.altitude ?: 0)
                            } else {
                                (cycleRecordBean.altitude ?: 0).toFloat()
                            }
                        }
                        Chart_Power -> {
                            val1 = (cycleRecordBean.power ?: 0).toFloat()
                            if (val1 <= 0) {
                                continue
                            }
                        }
                    }
                    // The range is updated before the slope distance check below, so a slope value
                    // whose entry is dropped still widens the y range.
                    if (maxY == null || maxY < val1) {
                        maxY = val1
                    }
                    if (minY == null || minY > val1) {
                        minY = val1
                    }

                    // For slope, x is distance: the absolute GPS distance from the last position
                    // is added to sportDistance, which starts from the first record's
                    // drivingMileage. A point is added only when that step is above zero, so x
                    // grows strictly.
                    if (mType == Chart_Slope) {
                        val distance = GPSUtils.getDistance(
                            latitude,
                            longitude,
                            cycleRecordBean.latitude,
                            cycleRecordBean.longitude
                        )
                        val fDistance = abs(distance).toFloat()
                        sportDistance += fDistance
                        latitude = cycleRecordBean.latitude
                        longitude = cycleRecordBean.longitude

                        if (fDistance > 0) {
                            entries.add(
                                Entry(
                                    sportDistance,
                                    val1
                                )
                            )
                        }
                    } else {
                        // Other types use drivingTime as x, which is strictly increasing because
                        // of the filter above.
                        entries.add(
                            Entry(
                                cycleRecordBean.drivingTime.toFloat(),
                                val1
                            )
                        )
                    }
                }

                if (maxY == null || minY == null || maxY == minY) {//没有数据或数据无变化时 不显示图表
                    layout.visibility = View.GONE
                } else {
                    layout.visibility = View.VISIBLE
                }

//                加上一段最大值范围
                if (maxY != null) {
                    // Headroom above the peak: above 10 adds 40 percent (50 becomes 70), above 1
                    // adds one unit (4 becomes 5), and 1 or less stays as it is.
                    maxY = when {
                        maxY > 10f -> {
                            maxY + maxY / 2.5f
                        }
                        maxY > 1f -> {
                            maxY + 1
                        }
                        else -> {
                            maxY
                        }
                    }
                }

//                加上一段最小值范围
                if (minY != null) {
                    // A negative minimum is pushed 40 percent further down, for example -5 becomes
                    // -7; a minimum of zero or more is left alone.
                    if (minY < 0) {
                        minY += minY / 2.5f
                    }
                }

                if (maxY != null && minY != null) {
                    // When all values are positive the axis starts at 0, and when all are negative
                    // it ends at 0, so the zero line stays in view. For example, speeds 12 to 30
                    // give an axis from 0 to 42.
                    if (maxY > 0 && minY > 0) {
                        minY = 0f
                    }
                    if (maxY < 0 && minY < 0) {
                        maxY = 0f
                    }
                }

                if (entries.isNotEmpty()) {
                    // Every entry is added after maxY and minY are set, so both are non-null here
                    // and the 0f fallbacks are never used.
                    setDataInfo(
                        chart,
                        entries,
                        maxY ?: 0f,
                        minY ?: 0f,
                        labelUnit,
                        color,
                        fillColor,
                        gradientDrawable,
                        finalUnit
                    )
                }
            }
        }

        /**
         * Axis limits are set before the data is loaded; the fill formatter in setData reads the
         * minimum set here.
         */
        private fun setDataInfo(
            chart: LineChart,
            dataList: java.util.ArrayList<Entry>,
            maxY: Float,//y轴最大值
            minY: Float,//y轴最小值
            labelUnit: String,
            lineColor: Int,//线条颜色
            fillColor: Int,//填充色
            drawable: Drawable?,//填充背景
            finalUnit: Boolean
        ) {
            initChartData(
                chart,
                maxY,
                minY,
                labelUnit
            )

            setData(
                chart,
                dataList,
                lineColor,
                fillColor,
                drawable,
                finalUnit
            )
        }

        private fun initChartData(
            chart: LineChart,
            maxY: Float,
            minY: Float,
            labelUnit: String,
        ) {
            // Fixed offsets (left 80, top 20, right 0, bottom 50) replace the library's automatic
            // offset calculation, leaving room on the left for the y labels.
            chart.setViewPortOffsets(80f, 20f, 0f, 50f)
            chart.setBackgroundColor(Color.WHITE)

            // no description text
            chart.description.isEnabled = false

            // enable touch gestures
            chart.setTouchEnabled(true)

            // disable scaling and dragging
            chart.isDragEnabled = false
            chart.setScaleEnabled(false)

            chart.setPinchZoom(false)

            chart.setDrawGridBackground(false)
            // A tap up to 300 dp away from a point can still highlight it.
            chart.maxHighlightDistance = 300f

            val x = chart.xAxis
            x.position = XAxis.XAxisPosition.BOTTOM
            x.setDrawGridLines(false)
            x.textColor = Color.BLACK
            // X labels are hidden; only the y-axis shows numbers, with six labels across the fixed
            // range set below.
            x.setDrawLabels(false)

            val y = chart.axisLeft
            y.setLabelCount(6, false)
            y.textColor = Color.BLACK
            y.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            y.setDrawGridLines(true)
            y.axisLineColor = Color.TRANSPARENT
            // These fixed limits come from displayCharView and override the range the library
            // would compute from the data.
            y.axisMaximum = maxY
            y.axisMinimum = minY

            chart.axisRight.isEnabled = false
            chart.setPinchZoom(false)
            chart.setScaleXEnabled(false)
            chart.setScaleYEnabled(false)

            // get the legend
            val l = chart.legend
            l.isEnabled = false

            // Animates both axes over 2000 ms each time the chart is set up.
            chart.animateXY(2000, 2000)
            // dont forget to refresh the drawing
            chart.setAutoScaleMinMaxEnabled(chart.isAutoScaleMinMaxEnabled.not())
            chart.invalidate()
        }

        private fun setData(
            chart: LineChart,
            dataList: java.util.ArrayList<Entry>,
            lineColor: Int,
            fillColor: Int,
            backDrawable: Drawable?,
            finalUnit: Boolean
        ) {
            val set1: LineDataSet


            // An existing first data set only gets new values; its mode, colours and fill stay as
            // created. So finalUnit, lineColor, fillColor and backDrawable take effect only on the
            // first call for a chart.
            if (chart.data != null && chart.data.dataSetCount > 0) {
                set1 = chart.data.getDataSetByIndex(0) as LineDataSet
                set1.values = dataList
                chart.data.notifyDataChanged()
                chart.notifyDataSetChanged()
            } else {
                set1 = LineDataSet(dataList, "DataSet Tem")

                // Slope data is drawn in steps; other types use a horizontal bezier curve, whose
                // bend is set by cubicIntensity.
                if (finalUnit) {
                    set1.mode = LineDataSet.Mode.STEPPED
                } else {
                    set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                }

                set1.cubicIntensity = 0.2f
                set1.setDrawFilled(true)
                set1.setDrawCircles(false)
                set1.lineWidth = 1.8f
                set1.circleRadius = 4f
                set1.setCircleColor(Color.WHITE)
                set1.highLightColor = Color.rgb(244, 117, 117)
                set1.color = lineColor

                // A drawable fill is used only on API 18 or later and only when one is given;
                // otherwise the solid fillColor is used.
                if (Utils.getSDKInt() >= 18) {
                    if (backDrawable != null) {
                        set1.fillDrawable = backDrawable
                    } else {
                        set1.fillColor = fillColor
                    }
                } else {
                    set1.fillColor = fillColor
                }

                set1.fillAlpha = 255
                set1.setDrawHorizontalHighlightIndicator(false)
                set1.setDrawVerticalHighlightIndicator(false)
                // The fill runs down to the left axis minimum, read when drawing, so it always
                // reaches the bottom of the fixed range, even when that is below zero.
                set1.fillFormatter =
                    IFillFormatter { _, _ -> chart.axisLeft.axisMinimum }

                // create a data object with the data sets
                val data = LineData(set1)
                data.setValueTextSize(9f)
                data.setDrawValues(false)

                // set data
                chart.data = data
            }

            // Redraws in both branches, so the new values appear immediately.
            chart.invalidate()
        }
    }
}
