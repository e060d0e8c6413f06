/*
 * Shows all locally stored ride records grouped by month, with the total count, time and distance
 * above the list. initView binds the views and the adapter, then initData parses the records on a
 * background thread and groups them into mRecordMonthLists by a year-month key. It then posts back
 * to the UI thread to fill in the totals and pass the groups to the adapter. Tapping a record
 * opens its detail screen. Distance is shown in miles or kilometres depending on the shared unit
 * setting.
 */
package com.valdetra.smartmeter.data.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.data.adapter.ExpandableAdapter
import com.valdetra.smartmeter.data.bean.CyclRecordMonthBean
import com.valdetra.smartmeter.data.impl.OnRidingRecordClickHandler
import com.valdetra.smartmeter.data.util.LoadRecordDataUtil
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

/**
 * 按月份罗列所有本地骑行记录
 */
class AllRouteDataListActivity : BaseActivity() {

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, AllRouteDataListActivity::class.java))
        }
    }

    /**
     * Shared unit view model taken from the App instance; it is lazy, so it is read only on first
     * use, after the application context exists.
     */
    private val appUnitViewModel: UnitAppViewModel by lazy { (applicationContext as App).appUnitViewModel }
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: ExpandableAdapter

    lateinit var tvTotalTime: TextView
    lateinit var tvTotalMileage: TextView
    lateinit var tvTotalMileageUnit: TextView
    lateinit var tvTotalCount: TextView
    /**
     * Month groups built by initData on the worker thread, then read on the UI thread by
     * refreshTotalData and by the adapter.
     */
    var mRecordMonthLists = arrayListOf<CyclRecordMonthBean>()

    override fun contentViewId(): Int = R.layout.activity_all_route_data_list

    override fun initView() {
        setTitleName(getString(R.string.all_sports))

        recyclerView = findViewById(R.id.recyclerView_all_data)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = ExpandableAdapter(this, appUnitViewModel)
        mAdapter.setOnRidingRecordClickListener(object : OnRidingRecordClickHandler {
            override fun onRecordItemClick(recordListBean: CycleRecordListBean, position: Int) {
                mContext?.let { DataDetailInfoActivity.start(it, recordListBean) }
            }
        })
        recyclerView.adapter = mAdapter
        tvTotalMileage = findViewById(R.id.tv_all_record_sum_mileage_value)
        tvTotalCount = findViewById(R.id.tv_all_record_sum_count_value)
        tvTotalTime = findViewById(R.id.tv_all_record_sum_time_value)
        tvTotalMileageUnit = findViewById(R.id.tv_all_record_sum_mileage_unit)

        // Called last, so the total TextViews and the adapter are already bound before initData's
        // UI-thread callback uses them.
        initData()
    }

    private fun initData() {
        // Parsing and grouping run off the main thread; only the final view updates are posted
        // back through runOnUiThread.
        Thread(Runnable {
            val mutableList =
                LoadRecordDataUtil.getInstance(this@AllRouteDataListActivity)
                    .parserDirectory(this@AllRouteDataListActivity)
            // An empty or null result leaves the screen with no totals.
            if (mutableList == null || mutableList.isEmpty()) return@Runnable
            // 按"年-月"分组
            mutableList.forEach { item ->
                if (item == null) return@forEach
                // A record missing its year, month or day is skipped silently; the day has to be
                // present, but it is not part of the key.
                item.dateYear?.let { year ->
                    item.dateMonth?.let { str ->
                        item.dayOfMonth?.let { day ->
                            val monthKey = "$year-$str"

                            // Linear search for an existing group; on a match the record is added
                            // and the rest of this item's lambda is skipped, so no duplicate group
                            // is created.
                            for (bean in mRecordMonthLists) {
                                if (bean.key == monthKey) {
                                    bean.mList.add(item)
                                    return@forEach
                                }
                            }
                            // The first record seen for a month creates its group, so groups keep
                            // the order in which their months first appear in the parsed list.
                            val classBean = CyclRecordMonthBean()
                            classBean.key = monthKey
                            classBean.mList.add(item)
                            mRecordMonthLists.add(classBean)
                        }
                    }
                }
            }

            runOnUiThread {
                refreshTotalData()
                mAdapter.update(mRecordMonthLists)
            }
        }).start()


    }

    /**
     * Sums the count, driving time and mileage over every record in every group; a null mileage
     * counts as zero.
     */
    private fun refreshTotalData() {
        var seconds = 0
        var mileage = 0f  // 里程
        var count = 0  // 次数
        for (item in mRecordMonthLists) {
            for (bean in item.mList) {
                count++
                mileage += bean.totalDrivingMileage ?: 0f
                seconds += bean.totalDrivingTime
            }
        }

        tvTotalCount.text = "$count"
        // The summed seconds are turned into milliseconds as a Long before formatting, so 90
        // seconds becomes 90000.
        tvTotalTime.text = TimeUtils.getTimeFromStamp(seconds.toLong() * 1000)

        // Only an explicit true selects miles; a false or unset value keeps kilometres, and the
        // mileage is converted before the unit label is chosen.
        if (appUnitViewModel.mUnitForImperial.value == true) {
            mileage = NumberUtil.kilometerToMile(mileage)

            tvTotalMileageUnit.text = getString(R.string.unit_mi)
        } else {
            tvTotalMileageUnit.text = getString(R.string.km_en)
        }
        // Formatted after any conversion, so the number matches the unit label set above.
        tvTotalMileage.text = FormatUtil.format(mileage)
    }
}
