/*
 * Sets up an MPAndroidChart LineChart as a bare, transparent line graph and fills it with one
 * smoothed, filled data set. initChartData sets the viewport, touch behaviour, hidden axes and
 * legend, and a fixed left-axis range. setData then either swaps the points of the existing first
 * data set or builds a new styled one. The fill of that data set is drawn down to the left-axis
 * minimum, so the range given to initChartData also decides where the filled area ends.
 */
package com.valdetra.smartmeter.data.util

import android.graphics.Color
import android.graphics.drawable.Drawable

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.utils.Utils

import java.util.ArrayList

class MapDataChartUtil {
    companion object {

        /**
         * 初始化图表
         *
         * @param chart 图表
         * @param maximum 最大值
         * @param minimum 最小值
         */
        fun initChartData(chart: LineChart, maximum: Float, minimum: Float, labelUnit: String, dragenable:Boolean, scaleEnable:Boolean) {
            // Only the top gets an offset of 20; with zero on the other three sides the plot area
            // reaches the view edges.
            chart.setViewPortOffsets(0f, 20f, 0f, 0f) //内边距
            //设置背景的颜色
            chart.setBackgroundColor(Color.TRANSPARENT)
            chart.description.isEnabled = false //设置是否有描述

            //是否缩放和滑动
            chart.setTouchEnabled(true) // 设置是否可以触摸
            chart.isDragEnabled = dragenable// 是否可以拖拽
            // X and Y scaling are both set off again further down, so after this method scaling
            // stays off whatever scaleEnable is; only dragging follows its own flag.
            chart.setScaleEnabled(scaleEnable)// 是否可以缩放 x和y轴, 默认是true
            chart.setPinchZoom(false) // 设置x轴和y轴能否同时缩放。默认是否
            //是否绘制背景颜色，如果设为True，则绘制一个矩形的背景，边界在ViewPort上
            chart.setDrawGridBackground(false)
            chart.maxHighlightDistance = 300f // 设置高亮显示的最大距离
            //设置X轴的样式
            val xAxis = chart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE//设置X轴的数值显示的位置
            xAxis.setDrawGridLines(false) //是否绘制网格线
            xAxis.textColor = Color.BLACK//设置X轴字体的颜色
            xAxis.setDrawLabels(false) // true:绘制标签 false:不绘制标签
            //设置Y轴的样式
            val yLeftAxis = chart.axisLeft
            // Y轴上面能够显示的线段个数， 当forced为false时 ，系统会自动调整数量，使坐标轴标签均匀分布在坐标轴上
            yLeftAxis.setLabelCount(6, false) //设置左边Y轴的显示
            yLeftAxis.textColor = Color.BLACK
            yLeftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART) //如果不想要重影的话，就得设置为Y轴的标签是否在外部
            yLeftAxis.setDrawGridLines(true) //是否绘制平行于轴的网格线。
            yLeftAxis.axisLineColor = Color.BLACK
            // These are fixed bounds instead of bounds taken from the data; the minimum is also
            // where the fill formatter in setData ends the filled area.
            yLeftAxis.axisMaximum = maximum //y轴左边的最大值
            yLeftAxis.axisMinimum = minimum //y轴左边的最小值
            val yRightAxis = chart.axisRight
            yRightAxis.isEnabled = false //不启用右边y轴
            // Hiding the left axis removes its labels and line, but the maximum and minimum set
            // above stay on the axis object and are still read.
            chart.axisLeft.isEnabled = false
            //XY轴缩放
            chart.setPinchZoom(false)
            //是否可以缩放x轴，默认为ture
            chart.isScaleXEnabled = false
            //是否可以缩放y轴,默认为ture
            chart.isScaleYEnabled = false
            //图例标签
            val legend = chart.legend
            legend.isEnabled = false

            //设置动画效果
            chart.animateXY(2000, 2000) //立即执行的动画,x轴,Y轴

            // This inverts the current flag rather than setting it, so a second initChartData call
            // on the same chart turns auto-scaling back to its earlier state.
            chart.isAutoScaleMinMaxEnabled = !chart.isAutoScaleMinMaxEnabled
            chart.invalidate()
        }

        /**
         * When the chart already holds a data set, only its points are replaced and color,
         * fillColor and gradientDrawable are ignored, so the styling from the first call stays;
         * otherwise a new data set is built with these styles.
         */
        fun setData(chart: LineChart, values: ArrayList<Entry>, color: Int, fillColor: Int, gradientDrawable: Drawable?) {
            //判断图表中原来是否有数据
            if (chart.data != null && (chart.data as LineData).dataSetCount > 0) {
                //获取数据1
                val set1 = chart.data!!.getDataSetByIndex(0) as LineDataSet
                //将新的点赋给数据1
                set1.values = values
                //刷新数据
                (chart.data as LineData).notifyDataChanged()
                // Both notifications are needed: the data object recalculates its bounds and the
                // chart recalculates its axes before the redraw below.
                chart.notifyDataSetChanged()
            } else {
                //创建数据1 并制定一个名字
                // create a dataset and give it a type
                val set1 = LineDataSet(values, "DataSet Tem")
                //模式//线性、曲线//默认是线性LINEAR 有CUBIC_BEZIER, HORIZONTAL_BEZIER, STEPPED.
                set1.mode = LineDataSet.Mode.CUBIC_BEZIER //这里设置圆滑
                set1.cubicIntensity = 0.2f
                set1.setDrawFilled(true)
                set1.setDrawCircles(false) //不绘制点
                set1.lineWidth = 1.8f // 设置线的宽度
                set1.circleRadius = 4f //设置小圆的半径
                set1.setCircleColor(Color.WHITE) //设置小圆的颜色
                set1.highLightColor = Color.rgb(244, 117, 117) //设置高亮线的颜色
                set1.color = color //设置数据1的颜色
                // The gradient drawable is used only on API 18 or above and only when one is
                // given; in every other case the plain fillColor is used.
                if (Utils.getSDKInt() >= 18) {
                    //填充背景只支持18以上 18以上才能支持
                    if (gradientDrawable != null)
                        set1.fillDrawable = gradientDrawable
                    else
                        set1.fillColor = fillColor
                } else {
                    set1.fillColor = fillColor //如果不是18以上 仅仅是颜色 这里可以判断一下版本
                }
                set1.fillAlpha = 255 //设置透明度
                set1.setDrawHorizontalHighlightIndicator(false) //是否显示X轴上的highlightLine
                set1.setDrawVerticalHighlightIndicator(false) //是否显示Y轴上的highlightLine
                //设置折线图填充，填充到左边Y轴的最小值
                set1.fillFormatter = IFillFormatter { dataSet, dataProvider ->
                    val fillMin: Float
                    // This lambda runs on each draw, so the fill always ends at the current
                    // left-axis minimum, even if that value changes after setData.
                    val chartMaxY = chart.axisLeft.axisMinimum
                    fillMin = chartMaxY
                    fillMin
                }

                // create a data object with the data sets
                val data = LineData(set1)
                data.setValueTextSize(9f)
                data.setDrawValues(false)
                //设置数据
                chart.data = data
            }
            chart.invalidate()
        }
    }
}
