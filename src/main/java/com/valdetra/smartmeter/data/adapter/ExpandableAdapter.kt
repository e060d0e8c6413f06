/*
 * Adapter for a list of month groups. Each row shows totals for the month and a nested list of
 * that month's ride records. Binding a row builds a fresh RidingRecordAdapter for the nested list,
 * forwards its item clicks to the handler from setOnRidingRecordClickListener, fills in count,
 * distance and time totals, and shows or hides the nested list according to the month's hided
 * flag. The flag lives on the month bean, so an expanded or collapsed row keeps that state when
 * rebound. The unit flag is read from the view model on each bind.
 */
package com.valdetra.smartmeter.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.bean.CyclRecordMonthBean
import com.valdetra.smartmeter.data.impl.OnRidingRecordClickHandler
import com.valdetra.smartmeter.home.adapter.RidingRecordAdapter
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

class ExpandableAdapter(context: Context, private val appUnitViewModel: UnitAppViewModel) : RecyclerView.Adapter<ExpandableAdapter.ExpandableViewHolder>() {
    var mContext: Context
    var mRecordMonthList: ArrayList<CyclRecordMonthBean> = ArrayList()
    /**
     * Stays null until setOnRidingRecordClickListener is called, and clicks on nested records are
     * dropped until then.
     */
    var mHandler: OnRidingRecordClickHandler? = null
    fun update(list: ArrayList<CyclRecordMonthBean>) {
        mRecordMonthList = list
        this.notifyDataSetChanged()
    }

    fun setOnRidingRecordClickListener(handler: OnRidingRecordClickHandler) {
        mHandler = handler
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpandableViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_all_record_data_expandable, parent, false)
        return ExpandableViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        val monthBean = mRecordMonthList[position]
        val mList = monthBean.mList
        holder.childrenRecyclerView.layoutManager = LinearLayoutManager(holder.itemView.context)
        // A new nested adapter is made on every bind, so a recycled row never keeps the previous
        // month's records or click listener.
        val adapter = RidingRecordAdapter(true)
        adapter.setAppUnitViewModelInternal(appUnitViewModel)
        adapter.setOnRidingRecordClickListener(object : OnRidingRecordClickHandler {
            override fun onRecordItemClick(recordListBean: CycleRecordListBean, position: Int) {
                if (mHandler != null) {
                    mHandler!!.onRecordItemClick(recordListBean, position)
                }
            }
        })
        holder.childrenRecyclerView.adapter = adapter
        adapter.update(mList)
        // A null LiveData value counts as false.
        val isUnitForImperial: Boolean = appUnitViewModel.mUnitForImperial.value == true
        refreshMonthList(holder, mList, isUnitForImperial)
        if (mList != null && mList.isNotEmpty()) {
            // The header takes year and month from the first record, with localized year and month
            // suffixes. An empty or null list falls back to the bean's key.
            val bean = mList[0]!!
            val year = bean.dateYear
            val month = bean.dateMonth
            holder.tvDate.text =
                year.toString() + mContext.getString(R.string.year) + month + mContext.getString(R.string.month)
        } else {
            holder.tvDate.text = monthBean.key
        }
        // A hided value of true means expanded. setListViewVisible, called just after, sets the
        // same visibility and chooses the arrow icon that stays.
        if (monthBean.hided) {
            holder.childrenRecyclerView.visibility = View.VISIBLE
            holder.imgArrow.setImageResource(R.mipmap.ic_arrow_link)
        } else {
            holder.childrenRecyclerView.visibility = View.GONE
            holder.imgArrow.setImageResource(R.mipmap.ic_arrow_gray_right)
        }
        setListViewVisible(holder, monthBean)
        // The flag flips first, then the view is updated from its new value.
        holder.itemView.setOnClickListener {
            monthBean.hided = !monthBean.hided
            setListViewVisible(holder, monthBean)
        }
    }

    private fun setListViewVisible(holder: ExpandableViewHolder, monthBean: CyclRecordMonthBean) {
        if (monthBean.hided) {
            holder.childrenRecyclerView.visibility = View.VISIBLE
            holder.imgArrow.setImageResource(R.mipmap.ic_arrow_list_up)
        } else {
            holder.childrenRecyclerView.visibility = View.GONE
            holder.imgArrow.setImageResource(R.mipmap.ic_arrow_list_dowm)
        }
    }

    /**
     * Writes the record count, summed riding time and summed distance into the header. Null
     * records are skipped and null mileage adds 0, but both still count toward the record total.
     * For example, records of 12.5 and 7.5 sum to 20 before any conversion. When isMetric is true,
     * the sum goes through kilometerToMile and the unit reads mi; otherwise it reads km_en.
     */
    private fun refreshMonthList(holder: ExpandableViewHolder, monthList: List<CycleRecordListBean?>?, isMetric : Boolean) {
        if (monthList != null && monthList.isNotEmpty()) {
            val size = monthList.size.toFloat()
            holder.tvTotalCount.text = size.toInt().toString()
            var totalDistance = 0f
            var totalTime = 0
            for (i in 0 until size.toInt()) {
                val matchBean = monthList[i]
                if (matchBean != null) {
                    totalDistance += matchBean.totalDrivingMileage ?: 0f
                    totalTime += matchBean.totalDrivingTime
                }
            }
            // totalDrivingTime is summed as seconds and scaled to milliseconds, so 3600 becomes
            // 3600000.
            holder.tvTotalTime.text = TimeUtils.getTimeFromStamp(totalTime * 1000L)
            if (isMetric) {
                totalDistance = NumberUtil.kilometerToMile(totalDistance)
            }
            holder.tvTotalMileage.text = FormatUtil.format(totalDistance)
        } else {
            // An empty or null month shows zeros in the same formats as the filled case.
            holder.tvTotalCount.text = "0"
            holder.tvTotalMileage.text = "0"
            holder.tvTotalTime.text = "00:00:00"
        }
        if (isMetric) {
            holder.tvTotalMileageUnit.text = mContext.getString(R.string.unit_mi)
        } else {
            holder.tvTotalMileageUnit.text = mContext.getString(R.string.km_en)
        }
    }

    override fun getItemCount(): Int {
        return mRecordMonthList.size
    }

    inner class ExpandableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val childrenRecyclerView: RecyclerView = itemView.findViewById(R.id.childrenRecyclerView)
        var imgArrow: ImageView =
            itemView.findViewById(R.id.img_item_all_record_cycling_arrow)
        val tvDate: TextView = itemView.findViewById(R.id.tv_item_all_record_cycling_date)
        val tvTotalMileage: TextView =
            itemView.findViewById(R.id.tv_item_all_record_cycling_mileage_value)
        val tvTotalCount: TextView =
            itemView.findViewById(R.id.tv_item_all_record_cycling_count_value)
        val tvTotalTime: TextView =
            itemView.findViewById(R.id.tv_item_all_record_cycling_time_value)
        val tvTotalMileageUnit: TextView =
            itemView.findViewById(R.id.tv_item_all_record_cycling_mileage_value_unit)

    }

    init {
        // mContext is assigned here, not where it is declared. It supplies the year, month and
        // unit strings.
        mContext = context
    }
}
