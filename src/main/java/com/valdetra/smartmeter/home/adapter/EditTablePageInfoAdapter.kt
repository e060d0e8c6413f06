/*
 * Shows a fixed number of editable table pages, with one EditTablePageView hosted in each row. The
 * row count is mCount, not the size of a data list, so rows carry no per-position data from this
 * adapter. setPageCount and setEditStatus both rebind every row. On bind, each page view gets the
 * current edit flag and a listener that forwards add, remove and change clicks to mHandler.
 * mHandler is read when the click happens, so a handler set after binding still receives clicks.
 */
package com.valdetra.smartmeter.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.home.bean.TableItemBean
import com.valdetra.smartmeter.home.impl.OnEditTablePageClickImpl
import com.valdetra.smartmeter.widget.EditTablePageView

class EditTablePageInfoAdapter : RecyclerView.Adapter<EditTablePageInfoAdapter.EditTableViewHolder>() {

    var mHandler:OnEditTablePageClickImpl? = null
    var isEditState: Boolean = false
    /**
     * Starts at three pages until setPageCount is called; the value is returned as-is by
     * getItemCount.
     */
    var mCount = 3

    fun setEditStatus(isEditStatu:Boolean) {
        this.isEditState = isEditStatu
        notifyDataSetChanged()
    }

    fun setOnEditTablePageClickListener(handler:OnEditTablePageClickImpl) {
        this.mHandler = handler
    }

    fun setPageCount(count:Int) {
        this.mCount = count
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditTableViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_table_pageinfo, parent, false)
        return EditTableViewHolder(view)
    }

    override fun onBindViewHolder(holder: EditTableViewHolder, position: Int) {
        holder.tablePageView.setEditStatus(isEditState)
        // A new forwarder is set on every bind, replacing the one left from the row's previous
        // position.
        holder.tablePageView.setOnEditTablePageClickListener(object : OnEditTablePageClickImpl {

            override fun onAddItemClick(tableView: EditTablePageView) {
                mHandler?.onAddItemClick(tableView)
            }

            // position is the value reported by the page view, not the adapter position.
            override fun onRemoveClick(tableView: EditTablePageView, position: Int) {
                mHandler?.onRemoveClick(tableView, position)
            }

            override fun onChangeItemClick(tableView: EditTablePageView, bean: TableItemBean, position: Int) {
                mHandler?.onChangeItemClick(tableView, bean, position)
            }
        })
    }

    override fun getItemCount(): Int {
        return mCount
    }

    class EditTableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tablePageView: EditTablePageView
        init {
            tablePageView = itemView.findViewById(R.id.edittable_view)
        }
    }
}
