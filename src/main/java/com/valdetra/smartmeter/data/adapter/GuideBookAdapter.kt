/*
 * Binds a list of guide-book track records into RecyclerView rows, each showing a title, a
 * distance label, a picture and a delete icon. Callers replace the whole list through update,
 * which rebinds every row. onBindViewHolder then picks the title text, formats mileage in
 * kilometres or, when the constructor flag is set, in miles, and loads the picture. Taps on the
 * row and on the delete icon go to the listener registered through setOnItemClickListener,
 * together with the record and its position; with no listener set, taps do nothing.
 */
package com.valdetra.smartmeter.data.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.data.bean.GuideBookListBean
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.StringUtils

import java.util.Locale

import org.osmdroid.views.MapView

/**
 * mUnitForImperial is a private val fixed at construction, so changing units needs a new adapter
 * instance.
 */
class GuideBookAdapter(context: Context, private val mUnitForImperial: Boolean = false) :
    RecyclerView.Adapter<GuideBookAdapter.GuideBookViewHolder>() {
    /**
     * Null until update is called; getItemCount reports 0 for null, so no row is bound before
     * then.
     */
    var guideBookList: ArrayList<GuideBookListBean>? = null
    var mContext: Context = context
    var imgFileList: ArrayList<String>? = null

    /**
     * Stores the caller's list reference itself, and notifyDataSetChanged rebinds every visible
     * row rather than animating individual changes.
     */
    fun update(list: ArrayList<GuideBookListBean>?) {
        guideBookList = list
        notifyDataSetChanged()
    }

    var mHandler: OnItemClickListener? = null

    fun setOnItemClickListener(handler: OnItemClickListener) {
        this.mHandler = handler
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GuideBookViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_guide_book, parent, false)
        return GuideBookViewHolder(view)
    }

    @SuppressLint("DiscouragedApi", "SetTextI18n")
    override fun onBindViewHolder(
        holder: GuideBookViewHolder, @SuppressLint("RecyclerView") position: Int
    ) {
        // The non-null assertion relies on binding only happening for positions below
        // getItemCount, which is nonzero only once a list is set.
        val track: GuideBookListBean = guideBookList!![position]
        if (null != track) {
            // Title fallback order: a non-empty title, else a non-empty dateTime, else the
            // anonymous string resource.
            if (!StringUtils.isEmpty(track.title)) {
                holder.tvTitle.text = track.title
            } else {
                if (!StringUtils.isEmpty(track.dateTime)) {
                    holder.tvTitle.text = track.dateTime
                } else {
                    holder.tvTitle.text = mContext.getString(R.string.anonymous)
                }
            }

            // mileage is a Float, so this holds for any positive value, and zero or negative
            // mileage shows a plain "0" with the unit label. For example, 2500 in metric mode
            // becomes "2.5" followed by km_en.
            if (track.mileage / 1000 > 0) {
                var distance = track.mileage
                // The flag is true for miles: true converts and labels with unit_mi, false keeps
                // the km_en label.
                if (mUnitForImperial) {
                    // The converted value goes through FormatUtil.format and is parsed back to
                    // Float before the same division by 1000 and one-decimal formatting.
                    distance = FormatUtil.format(NumberUtil.kilometerToMile(distance)).toFloat()
                    holder.tvMileage.text =
                        String.format(Locale.ROOT, "%.1f", distance / 1000) + mContext.getString(R.string.unit_mi)
                } else {
                    holder.tvMileage.text =
                        String.format(Locale.ROOT, "%.1f", track.mileage / 1000) + mContext.getString(R.string.km_en)
                }
            } else {
                if (mUnitForImperial) {
                    holder.tvMileage.text = "0" + mContext.getString(R.string.unit_mi)
                } else {
                    holder.tvMileage.text = "0" + mContext.getString(R.string.km_en)
                }
            }

            // A non-null path is loaded as a local file URI, and a failed load shows the riding
            // default image.
            if (track.picPath != null) {
                holder.imgPic.visibility = View.VISIBLE
                val context: Context? = mContext
                if (context != null) {
                    Glide.with(context)
                        .load("file://" + track.picPath)
                        .error(R.mipmap.ic_riding_defualt)
                        .thumbnail()
                        .into(holder.imgPic)
                }
            } else {
                // Rows without a picture path get the navigation default icon instead.
                holder.imgPic.setImageResource(R.mipmap.nav_default_icon)
            }
            // Both click listeners are reassigned on every bind, so a recycled row reports the
            // record it currently shows, together with the position captured at bind time.
            holder.imgDel.setOnClickListener {
                mHandler?.onDeleteClick(track, position)
            }

            holder.viewItem.setOnClickListener {
                mHandler?.onItemClick(track, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return guideBookList?.size ?: 0
    }

    inner class GuideBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mapView = itemView.findViewById<MapView>(R.id.osmmapview_item_guide_book)
        var tvTitle = itemView.findViewById<TextView>(R.id.tv_item_guide_book_title)
        var tvMileage = itemView.findViewById<TextView>(R.id.tv_item_guide_book_mileage)
        var imgDel = itemView.findViewById<ImageView>(R.id.img_item_guide_book_delete)
        var viewItem = itemView.findViewById<View>(R.id.view_item_guide_book)
        var imgPic = itemView.findViewById<ImageView>(R.id.img_item_guide_book_pic)
    }

    interface OnItemClickListener {
        /**
         * Both callbacks receive the bound record and the position it was bound at.
         */
        fun onDeleteClick(track: GuideBookListBean, position: Int)
        fun onItemClick(track: GuideBookListBean, position: Int)
    }
}
