/*
 * Adapter that shows one row per lap record in a RecyclerView. update stores the list, removes
 * entries stamped with the same second as the first entry, and redraws. onBindViewHolder then
 * formats date, distance, speeds, riding time and calories, converting to miles when the imperial
 * flag is set, and alternates the row background colour.
 */
package com.valdetra.smartmeter.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.TimeUtils
import android.view.View

/**
 * Lists the lap records of one ride. mUnitForImperial decides whether distance and speeds go through
 * kilometerToMile and FormatUtil before display.
 */
class CircleRecordAdapter(val mContext: Context, private val mUnitForImperial: Boolean) : RecyclerView.Adapter<CircleRecordAdapter.CircleRecordViewHolder>() {
    /**
     * Holds the caller's list itself, not a copy, so the removals made by delRepeatCircle also
     * change the caller's list.
     */
    var mList: ArrayList<CycleRecordCircleBean>? = null
    fun update(list: ArrayList<CycleRecordCircleBean>?) {
        mList = list
        delRepeatCircle()
        notifyDataSetChanged()
    }

    /**
     * Each later non-null entry is compared only with the first non-null entry, field by field
     * down to the second. For example, times 10:00:00, 10:00:00, 10:05:00 become 10:00:00,
     * 10:05:00. Null entries stay, and a one-item list is skipped.
     */
    fun delRepeatCircle() {
        if (mList == null || mList!!.isEmpty()) return
        if (mList!!.size != 1) {
            // records with the same time as the first record are dropped
            var first: CycleRecordCircleBean? = null
            val iterator = mList!!.iterator()
            while (iterator.hasNext()) {
                val bean: CycleRecordCircleBean? = iterator.next()
                if (bean != null) {
                    if (first == null) {
                        first = bean
                        continue
                    }
                    if (bean.year == first.year && bean.month == first.month
                            && bean.day == first.day && bean.hour == first.hour
                            && bean.minute == first.minute && bean.second == first.second) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircleRecordViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_data_circle_record, parent, false)
        return CircleRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: CircleRecordViewHolder, position: Int) {
        // A null entry leaves the recycled row showing whatever it held before.
        val bean = mList!![position]
        if (bean != null) {
            // The parts are joined without zero padding, so month 5 and day 7 give "-5-7".
            // DateTimeUtil then reformats the string for the current time zone.
            val dateString = bean.year.toString() + "-" + bean.month + "-" + bean.day + " " + bean.hour + ":" + bean.minute + ":" + bean.second
            holder.tvDate.text = DateTimeUtil.getDateTimeWidthTimeZone2(dateString, TimeUtils.getTimeZone())
            LogUtil.d(DemoCache.TAGD322, "------shijian=$dateString")
            if (mUnitForImperial) {
                holder.tvDistance.text = FormatUtil.format(NumberUtil.kilometerToMile(bean.tripDist))
                holder.tvAvgSpeed.text = FormatUtil.format(NumberUtil.kilometerToMile(bean.avgSpeed))
                holder.tvMaxSpeed.text = FormatUtil.format(NumberUtil.kilometerToMile(bean.maxSpeed))
            } else {
                holder.tvDistance.text = bean.tripDist.toString()
                holder.tvAvgSpeed.text = bean.avgSpeed.toString()
                holder.tvMaxSpeed.text = bean.maxSpeed.toString()
            }
            // tripTime is treated as seconds and scaled to milliseconds before formatting, so 90
            // becomes 90000.
            holder.tvCycleTime.text = TimeUtils.getTimeFromStamp2(bean.tripTime.toLong() * 1000)
            holder.tvCalorie.text = bean.calorie.toString()
            // Even positions get the blue background and odd positions get white, which gives
            // striped rows.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(mContext.resources.getColor(R.color.blue_circle_bg))
            } else {
                holder.itemView.setBackgroundColor(mContext.resources.getColor(R.color.white))
            }
        }
    }

    override fun getItemCount(): Int {
        // A list never set through update counts as empty.
        return (if (mList == null) 0 else mList!!.size)
    }

    inner class CircleRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDate: TextView = itemView.findViewById(R.id.tv_record_circle_date)
        var tvDistance: TextView = itemView.findViewById(R.id.tv_record_circle_distance)
        var tvCycleTime: TextView = itemView.findViewById(R.id.tv_record_circle_cycling_time)
        var tvAvgSpeed: TextView = itemView.findViewById(R.id.tv_record_circle_avgspeed)
        var tvMaxSpeed: TextView = itemView.findViewById(R.id.tv_record_circle_maxspeed)
        var tvCalorie: TextView = itemView.findViewById(R.id.tv_record_circle_calorie)

    }

}
