/*
 * Sets up an MPAndroidChart bar chart and fills it with bars. initChartData must run first: it
 * sets gestures, axes, a day-based x-axis formatter and a marker view that uses the same
 * formatter. setData then either swaps the values of the chart's first data set or, when the chart
 * has none, builds one green-filled data set. The only state kept between calls is the shared
 * RectF.
 */
package com.valdetra.smartmeter.data.util

import android.content.Context
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Fill
import com.github.mikephil.charting.utils.MPPointF
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.custom.DayAxisValueFormatter
import com.valdetra.smartmeter.custom.SportInfoMarkerView

class DataStaticscUtil {

    companion object {

        /**
         * One RectF shared by the selection listeners of every chart set up here, so each tap
         * writes into it instead of allocating a new one.
         */
        private val onValueSelectedRectF = RectF()

        fun initChartData(context: Context, chart: BarChart) {
            // Taps stay enabled so a bar can be highlighted and its marker shown, while dragging,
            // scaling and pinch zoom are switched off below, so the chart does not move.
            chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {

                    // The listener can be called with a null entry; there is then nothing to
                    // measure.
                    if (e == null)
                        return

                    val rectF = onValueSelectedRectF
                    chart.getBarBounds(e as BarEntry, rectF)

                    val position = chart.getPosition(e, YAxis.AxisDependency.LEFT)

                    // getPosition hands out a pooled point, so it is returned with recycleInstance
                    // once done.
                    MPPointF.recycleInstance(position)
                }

                override fun onNothingSelected() {

                }
            })

            chart.setDrawBarShadow(false)
            chart.setDrawValueAboveBar(true)

            chart.description.isEnabled = false

            chart.setTouchEnabled(true)
            chart.isDragEnabled = false
            chart.setScaleEnabled(false)

            // if more than 60 entries are displayed in the chart, no values will be
            // drawn
            chart.setMaxVisibleValueCount(60)

            // scaling can now only be done on x- and y-axis separately
            chart.setPinchZoom(false)

            chart.setDrawGridBackground(false)

            val xAxisFormatter = DayAxisValueFormatter(chart)

            val xAxis = chart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            // Granularity 1 keeps x labels on whole values, one per bar index, and up to 7 labels
            // are requested.
            xAxis.granularity = 1f
            xAxis.labelCount = 7
            xAxis.valueFormatter = xAxisFormatter

            val leftAxis = chart.axisLeft
            leftAxis.setLabelCount(8, false)
            leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            leftAxis.spaceTop = 15f
            // Bars start from zero, and spaceTop leaves 15 percent headroom above the tallest bar.
            leftAxis.axisMinimum = 0f

            val rightAxis = chart.axisRight
            rightAxis.isEnabled = false

            val l = chart.legend
            l.isEnabled = false

            // The marker gets the same formatter instance as the x-axis, so the popup label for a
            // bar matches its axis label.
            val mv = SportInfoMarkerView(
                context,
                xAxisFormatter
            )
            // Set the marker to the chart
            mv.setChartView(chart)
            chart.marker = mv

        }

        fun setData(context: Context, chart: BarChart, count: Int, range: Float) {

            // Bars are placed at x = 1 through count; for example, count 7 gives x values 1 to 7.
            val start = 1F.toInt()
            val values = java.util.ArrayList<BarEntry>()

            for (i in start until start + count) {
                // Each height is random in [0, range + 1); for example, range 10 gives heights
                // from 0 up to just under 11.
                val `val` = (Math.random() * (range + 1)).toFloat()

                if (Math.random() * 100 < 25) {
                    values.add(BarEntry(i.toFloat(), `val`))
                } else {
                    values.add(BarEntry(i.toFloat(), `val`))
                }
            }

            val set1: BarDataSet

            // If the chart already holds a data set, only its values are replaced, and both the
            // data and the chart recompute, so the fill and bar width from the first call stay.
            if (chart.data != null && (chart.data as BarData).dataSetCount > 0) {
                set1 = (chart.data as BarData).getDataSetByIndex(0) as BarDataSet
                set1.values = values
                (chart.data as BarData).notifyDataChanged()
                chart.notifyDataSetChanged()

            } else {
                set1 = BarDataSet(values, "StaticsPicAdapter")

                set1.setDrawIcons(false)

                val startColor = ContextCompat.getColor(context, R.color.green_01c98c)
                val endColor = ContextCompat.getColor(context, R.color.green_01c98c)

                val gradientColors = java.util.ArrayList<Fill>()
                gradientColors.add(Fill(startColor, endColor))

                set1.fills = gradientColors

                val dataSets = java.util.ArrayList<IBarDataSet>()
                dataSets.add(set1)

                val data = BarData(dataSets)
                data.setValueTextSize(10f)
                // A width of 0.6 on bars one x unit apart leaves a gap of 0.4 between them; value
                // labels are hidden.
                data.barWidth = 0.6f
                data.setDrawValues(false)
                chart.data = data
            }
        }


    }

}
