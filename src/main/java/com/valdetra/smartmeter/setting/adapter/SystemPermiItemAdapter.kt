/*
 * Shows permission titles with their explanations as two-line rows. update replaces both arrays
 * together and refreshes, and the row count keeps binding inside both arrays.
 */
package com.valdetra.smartmeter.setting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.R

/**
 *  系统权限说明 Adapter
 */
class SystemPermiItemAdapter :
        RecyclerView.Adapter<SystemPermiItemAdapter.PermissionViewHolder>() {
    var titles:Array<String>? = null
    var titlesIntro:Array<String>? = null

    fun update(titles:Array<String>? , titlesIntro:Array<String>?){
        this.titles = titles
        this.titlesIntro = titlesIntro
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_system_permission,parent,false)
        return PermissionViewHolder(view)
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {

        // The !! holds because getItemCount returns 0 while either array is null.
        holder.tvTitle.text = titles!![position]
        holder.tvSubTitle.text = titlesIntro!![position]
    }



    override fun getItemCount(): Int {
        // Either array missing gives zero rows. Otherwise the shorter length wins, so 5 titles and
        // 4 intros give 4 rows and binding never indexes past titlesIntro.
        if(titles == null || titlesIntro == null) return 0
        return if(titles!!.size > titlesIntro!!.size) titlesIntro!!.size else titles!!.size
    }

    class PermissionViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView){
        var tvTitle: TextView
        var tvSubTitle: TextView
        init {
            tvTitle = itemView.findViewById(R.id.tv_system_permission_title)
            tvSubTitle = itemView.findViewById(R.id.tv_system_permission_subtitle)
        }
    }
}
