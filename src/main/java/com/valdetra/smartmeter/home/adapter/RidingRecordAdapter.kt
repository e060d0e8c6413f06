/*
 * Shows riding records as rows with date, distance, riding time and a route thumbnail. Callers
 * hand in records through update, the cached route image paths through updateImageFiles, and
 * optionally a unit view model and a click handler. The setters only store state, and just update
 * and updateImageFiles redraw the list. onBindViewHolder reads all of this shared state for every
 * row, so a new unit model or handler shows on the next bind. The row count is capped at six
 * unless mDisplayMore is set.
 */
package com.valdetra.smartmeter.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.impl.OnRidingRecordClickHandler
import com.valdetra.smartmeter.data.util.DisplayMapRouteImgUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

class RidingRecordAdapter(var mDisplayMore: Boolean) :
    RecyclerView.Adapter<RidingRecordAdapter.RidingRecordViewHolder>() {

    /**
     * Optional; while it is null, or while its imperial flag is not true, rows show kilometres.
     */
    var appUnitViewModel: UnitAppViewModel? = null
    var mList: ArrayList<CycleRecordListBean>? = null
    var imgFileList: ArrayList<String>? = null           // 设置缓存好的路书图片集合
    var mHandler: OnRidingRecordClickHandler? = null
    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any row is bound; it is
     * used for string lookup and image loading.
     */
    var mContext: Context? = null

    fun setAppUnitViewModelInternal(appUnitViewModel: UnitAppViewModel) {
        this.appUnitViewModel = appUnitViewModel
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that same list
     * show on the next rebind.
     */
    fun update(list: ArrayList<CycleRecordListBean>?) {
        this.mList = list
        notifyDataSetChanged()
    }

    fun getCycleRecordList(): ArrayList<CycleRecordListBean>? {
        return mList
    }

    fun updateImageFiles(context: Context) {            // 读取路书图片本地保存集合对象
        imgFileList = DisplayMapRouteImgUtil.getRouteImageFileList(context)
        notifyDataSetChanged()
    }

    fun setOnRidingRecordClickListener(handler: OnRidingRecordClickHandler) {
        mHandler = handler
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RidingRecordViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_riding_record, parent, false)
        return RidingRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RidingRecordViewHolder, position: Int) {
        // The non-null assertion relies on getItemCount returning 0 for a null list, so a row is
        // only bound once a list is set.
        mList!![position].run {
            holder.tvDate.text = DateTimeUtil.getDateTimeWidthTimeZone(
                dateTime, TimeUtils.getTimeZone()
            )
            // A missing mileage or a missing context shows "0" instead of a converted value.
            if (totalDrivingMileage != null && mContext != null) {
                var mileageValue = totalDrivingMileage!!
                // Convert to miles for display when the unit flag is set
                appUnitViewModel?.mUnitForImperial?.let {
                    // A true mUnitForImperial selects miles, so the raw total is converted only
                    // then; false or a null value leaves kilometres.
                    if (it.value == true) {
                        mileageValue = NumberUtil.kilometerToMile(totalDrivingMileage!!)
                    }
                }
                holder.tvMileage.text = FormatUtil.format(mileageValue)
            } else {
                holder.tvMileage.text = "0"
            }

            // Set mileage unit based on app settings
            if (appUnitViewModel == null || appUnitViewModel?.mUnitForImperial?.value != true) {
                holder.tvMileageUnit.text = mContext!!.getString(R.string.km_en)
            } else {
                holder.tvMileageUnit.text = mContext!!.getString(R.string.unit_mi)
            }
            // The stored duration is scaled by 1000 before formatting, so a stored 90 reaches
            // getTimeFromStamp as 90000.
            holder.tvTime.text = TimeUtils.getTimeFromStamp(totalDrivingTime.toLong() * 1000)
            val imgPath =
                DisplayMapRouteImgUtil.findImageFileWidthName(imgFileList, filePath)// 查询对应路书图片进行展示
            if (imgPath != null) {
                if (mContext != null) {
                    Glide.with(mContext!!).load("file://" + imgPath)
                        .error(R.mipmap.ic_riding_defualt).thumbnail().into(holder.imgIcon)        // 加载图片优化
                }
            } else {
                // Setting the default here also clears any thumbnail a reused holder kept from an
                // earlier row.
                holder.imgIcon.setImageResource(R.mipmap.ic_riding_defualt)
            }
            // The listener captures this row's record and its position as they were at bind time.
            holder.itemView.setOnClickListener { mHandler?.onRecordItemClick(this, position) }
        }
    }

    /**
     * More than six records with mDisplayMore false show only the first six. For example, 10
     * records give 6, or 10 when mDisplayMore is true, and 4 records give 4 either way.
     */
    override fun getItemCount(): Int {
        // Limit saved data display
        return if (mList == null) 0 else if (mList!!.size > 6) if (!mDisplayMore) 6 else mList!!.size else mList!!.size
    }

    inner class RidingRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: ImageView = itemView.findViewById(R.id.img_item_riding_record_icon)
        var tvDate: TextView = itemView.findViewById(R.id.tv_item_riding_record_date)
        var tvMileage: TextView = itemView.findViewById(R.id.tv_item_riding_record_mileage)
        var tvTime: TextView = itemView.findViewById(R.id.tv_item_riding_record_time)
        var tvMileageUnit: TextView = itemView.findViewById(R.id.tv_item_riding_record_mileage_unit)
    }
}
