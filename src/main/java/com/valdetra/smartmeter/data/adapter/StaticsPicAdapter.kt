/*
 * Fills a fixed list of five statistics rows and uses each row's position as its view type, so the
 * last row can have its own layout. Positions 0 to 3 inflate a bar-chart row, which
 * DataStaticscUtil configures and then fills with data on every bind. Position 4 inflates a total
 * row that holds a line chart.
 */
package com.valdetra.smartmeter.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.util.DataStaticscUtil

class StaticsPicAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType equals the position, so comparing it with itemCount - 1 (that is, 4) selects
        // the total layout only for the last row.
        if (viewType == itemCount - 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_staticsc_sport_total, parent, false)
            return TotalViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_staticsc_sport_info, parent, false)
            return ViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == itemCount - 1) {
            val holder = viewHolder as TotalViewHolder
        } else {
            val holder = viewHolder as ViewHolder
            // initChartData runs before setData on each bind, and every bar row gets the same
            // arguments, 7 and 12f.
            DataStaticscUtil.initChartData(context, holder.chart)
            DataStaticscUtil.setData(context, holder.chart, 7, 12f)
        }

    }

    override fun getItemCount(): Int {
        return 5
    }

    /**
     * Returning the position gives each row a distinct view type, so a holder is only ever
     * recycled into its own position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class TotalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chart: LineChart = itemView.findViewById(R.id.chart_staticsc_sport_total)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chart: BarChart = itemView.findViewById(R.id.chart_staticsc_sport)
    }
}
