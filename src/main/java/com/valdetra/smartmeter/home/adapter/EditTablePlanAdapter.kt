/*
 * Provides one row per string in plans, each inflated from the plan-item layout. The row count
 * follows the array passed to the constructor or later assigned to plans. Assigning plans does not
 * notify the RecyclerView, so the caller has to do that itself.
 */
package com.valdetra.smartmeter.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.R

class EditTablePlanAdapter(plans:Array<String>) :
    RecyclerView.Adapter<EditTablePlanAdapter.PlanViewHolder>() {

    var plans:Array<String>
    init {
        this.plans = plans
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_table_plans_con, parent, false)
        return PlanViewHolder(view)
    }

    override fun getItemCount(): Int {
        return plans?.size ?: 0
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {

    }

    class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
