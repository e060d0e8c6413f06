/*
 * Binds cycle record beans to rows showing date, distance with its unit, riding time and either a
 * selectable thumbnail or a download-status icon, chosen by mCycleType. Callers push data through
 * update, then read or change each bean's isChecked flag through updateCheckedState,
 * getSelectedList and isAllChecked. Row taps write the same flag and report to mHandler. Imperial
 * display depends on appUnitViewModel being set through setAppUnitViewModelInternal before
 * binding.
 */
package com.valdetra.smartmeter.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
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

import java.util.ArrayList

/**
 * 多功能骑行记录管理器,可多选，显示下载状态
 */
class MangeRecordAdapter(val mCycleType : Int) : RecyclerView.Adapter<MangeRecordAdapter.RecordViewHolder> (){

    var appUnitViewModel: UnitAppViewModel? = null
    var mContext: Context? = null
    /**
     * Null and empty both give zero rows. Each bean's isChecked flag is the selection state, read
     * back by getSelectedList and isAllChecked.
     */
    var mList: ArrayList<CycleRecordListBean>? = null
    /**
     * Searched by DisplayMapRouteImgUtil for each record's filePath when the thumbnail is bound.
     */
    var imgFileList: ArrayList<String>? = null


    var mHandler: OnRidingRecordClickHandler? = null

    fun setOnRidingRecordClickListener(handler: OnRidingRecordClickHandler) {
        this.mHandler = handler
    }

    /**
     * 更新记录数据并刷新
     */
    fun update(list: ArrayList<CycleRecordListBean>?){
        mList = list
        notifyDataSetChanged()
    }

    fun updateCheckedState(isChecked: Boolean){
        // With no records there is nothing to mark, so no refresh is posted.
        if(mList.isNullOrEmpty()) return

        mList?.forEach {
            it?.isChecked = isChecked
        }
        notifyDataSetChanged()
    }

    fun getSelectedList(): ArrayList<CycleRecordListBean>?{
        // Returns null for a null or empty list, but an empty list when records exist and none is
        // checked.
        if(mList.isNullOrEmpty()) return null

        val list = arrayListOf<CycleRecordListBean>()
        mList?.forEach {
            if (it != null && it.isChecked) list.add(it)
        }
        return list
    }

    /**
     * 删除一条数据，不刷新列表
     */
    fun deleteRecordNoRefresh(bean: CycleRecordListBean){
        // Removes by equality without notifying, so the caller must refresh or the item count and
        // bound rows stay out of step with mList.
        mList?.remove(bean)
    }

    fun isAllChecked() :Boolean{
        // A null or empty list counts as not all checked, and a single unchecked record is enough
        // to return false.
        if(mList.isNullOrEmpty()) return false

        mList?.forEach {
            if (it != null && !it.isChecked) return false
        }
        return true
    }

    fun setAppUnitViewModelInternal(appUnitViewModel: UnitAppViewModel) {
        this.appUnitViewModel = appUnitViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        // Kept for onBindViewHolder, which dereferences it with !! for the unit strings.
        mContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_all_record, parent, false)
        return RecordViewHolder(view)
    }
    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        mList!![position]?.apply {
            holder.tvDate.text =
                DateTimeUtil.getDateTimeWidthTimeZone(dateTime, TimeUtils.getTimeZone())
            // A missing mileage or context shows "0" instead of a converted value.
            if (totalDrivingMileage != null && mContext != null) {
                var dis = totalDrivingMileage!!
                // When mUnitForImperial holds true the distance is converted to miles, so true here
                // selects imperial units.
                appUnitViewModel?.mUnitForImperial?.value?.apply {
                    if (this) {
                        dis = NumberUtil.kilometerToMile(totalDrivingMileage!!)
                    }
                }
                holder.tvMileage.text = FormatUtil.format(dis)
            } else {
                holder.tvMileage.text = "0"
            }

            // The label follows the same flag as the conversion above, so a null value shows
            // kilometres.
            if (appUnitViewModel?.mUnitForImperial?.value == true) {
                holder.tvMileageUnit.text = mContext!!.getString(R.string.unit_mi)
            } else {
                holder.tvMileageUnit.text = mContext!!.getString(R.string.km_en)
            }



            val time = totalDrivingTime
            // totalDrivingTime is scaled by 1000 before formatting, so a value of 90 is passed as
            // 90000.
            holder.tvTime.text =
                TimeUtils.getTimeFromStamp(totalDrivingTime.toLong() * 1000)
            // With no matching file the default riding icon is shown, and a failed Glide load
            // falls back to the same icon.
            val filePathWidthName : String? = DisplayMapRouteImgUtil.findImageFileWidthName(imgFileList, filePath)
            if (filePathWidthName != null) {
                mContext?.apply {
                    Glide.with(this)
                        .load("file://$filePathWidthName")
                        .error(R.mipmap.ic_riding_defualt)
                        .thumbnail()
                        .into(holder.imgIcon)
                }

            } else {
                holder.imgIcon.setImageResource(R.mipmap.ic_riding_defualt)
            }

            // Holders are recycled, so the checkbox is reset from the bean on every bind.
            holder.checked.isChecked = isChecked

            // The click has already toggled the box, so only its new state is copied into the bean
            // before the handler is told.
            holder.checked.setOnClickListener {
                isChecked = holder.checked.isChecked
                mHandler?.onRecordItemClick(this, position)
            }

            // A tap elsewhere on the row toggles the checkbox by hand, then follows the checkbox
            // path. The position passed is the one captured at bind time.
            holder.itemView.setOnClickListener {
                holder.checked.isChecked = !holder.checked.isChecked
                isChecked = holder.checked.isChecked
                mHandler?.onRecordItemClick(this, position)
            }

            // Type 1 shows only the download status, picked by isSavedFile, while other types show
            // the checkbox and thumbnail. Both branches set every visibility because recycled
            // holders keep the previous row's settings.
            if (mCycleType == 1) {
                holder.imgDownloadStatus.visibility = View.VISIBLE
                holder.checked.visibility = View.GONE
                holder.imgIcon.visibility = View.GONE
                if (isSavedFile) {
                    holder.imgDownloadStatus.setImageResource(R.mipmap.ic_downloaded)
                } else {
                    holder.imgDownloadStatus.setImageResource(R.mipmap.ic_download_able)
                }
            } else {
                holder.imgDownloadStatus.visibility = View.GONE
                holder.checked.visibility = View.VISIBLE
                holder.imgIcon.visibility = View.VISIBLE
            }

        }

    }



    override fun getItemCount(): Int {
        return if (mList == null) 0 else mList?.size!!
    }

    inner class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: ImageView
        var tvDate: TextView
        var tvMileage: TextView
        var tvMileageUnit: TextView
        var tvTime: TextView
        var checked: CheckBox
        var imgDownloadStatus: ImageView
        init {
            checked = itemView.findViewById(R.id.chb_item_all_record)
            imgIcon = itemView.findViewById(R.id.img_item_riding_record_icon)
            tvDate = itemView.findViewById(R.id.tv_item_riding_record_date)
            tvMileage = itemView.findViewById(R.id.tv_item_riding_record_mileage)
            tvTime = itemView.findViewById(R.id.tv_item_riding_record_time)
            imgDownloadStatus = itemView.findViewById(R.id.img_item_riding_record_download)
            tvMileageUnit = itemView.findViewById(R.id.tv_item_riding_record_mileage_unit)
        }
    }

}
