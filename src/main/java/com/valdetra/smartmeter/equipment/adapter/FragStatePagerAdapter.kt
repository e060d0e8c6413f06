/*
 * Feeds a ViewPager2 with a caller-supplied list of ready-made fragments. update swaps in a new
 * list and redraws the pages, and a null list shows no pages.
 */
package com.valdetra.smartmeter.equipment.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.valdetra.smartmeter.base.BaseFragment

class FragStatePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    var mList: List<BaseFragment>? = null
    var fm: FragmentManager? = null

    override fun getItemCount(): Int {
        return if (mList == null) 0 else mList?.size!!
    }
    override fun createFragment(position: Int): BaseFragment {
        return mList!![position]
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show after the next
     * notify.
     */
    fun update(list: List<BaseFragment>?) {
        mList = list
        notifyDataSetChanged()
    }
}
