/*
 * Shows a month calendar of riding records. Days that have records are marked, and choosing a day
 * lists that day's records with their count, total mileage and total time. Records come from
 * cycleRecordList in the activity-scoped MainViewModel. Each emission re-marks the calendar and
 * re-filters for the last chosen day, curCalendar, which onCalendarSelect sets. refreshTodayView
 * is the one place that fills the adapter and the totals, and the app-wide unit setting also
 * triggers it. initView must bind the lateinit views before initData and the listeners use them.
 */
package com.valdetra.smartmeter.data.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarLayout.OnCalendarDisplayView
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.CalendarView.OnCalendarSelectListener
import com.haibin.calendarview.CalendarView.OnYearChangeListener
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseFragment
import com.valdetra.smartmeter.data.impl.OnRidingRecordClickHandler
import com.valdetra.smartmeter.data.ui.AllRouteDataListActivity
import com.valdetra.smartmeter.data.ui.DataDetailInfoActivity
import com.valdetra.smartmeter.home.adapter.RidingRecordAdapter
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.LanguageUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.TimeUtils
import com.valdetra.smartmeter.viewmodel.MainViewModel
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class DataCalendarFragment : BaseFragment(), OnCalendarSelectListener, OnYearChangeListener, View.OnClickListener,
    OnRidingRecordClickHandler {
    private var param1: String? = null
    private var param2: String? = null

    lateinit var mCalendarView: CalendarView
    lateinit var tvMonthOfYear: TextView
    lateinit var recyclerView: RecyclerView

    lateinit var tvDrivingTime: TextView
    lateinit var tvDrivingCount: TextView
    lateinit var tvDrivingDate: TextView
    lateinit var tvMileage: TextView

    lateinit var layoutCalendar: CalendarLayout
    lateinit var viewCalendarView: View

    lateinit var layoutNoData: LinearLayout

    lateinit var tvMileageUnit: TextView

    var mMainViewModel: MainViewModel? = null

    private var appUnitViewModel: UnitAppViewModel? = null

    /**
     * Created with the fragment instance rather than with its view, so the adapter object survives
     * a recreated view; refreshTodayView replaces its contents each time.
     */
    var mRecordAdater = RidingRecordAdapter(true)
    /**
     * The last day reported by onCalendarSelect. It stays null until the first selection, and
     * until then selectTodayRecord shows zero totals.
     */
    var curCalendar: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The unit view model is taken from the App instance rather than from a ViewModelProvider,
        // so it is not scoped to this fragment.
        val mContext = requireActivity().application as App
        appUnitViewModel = mContext.appUnitViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_data_calendar, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        context?.apply {
            setStatusHeight(this, view)
        }
        layoutCalendar = view.findViewById(R.id.calendarLayout_data_record)
        mCalendarView = view.findViewById(R.id.calendarView_data_record)
        tvMonthOfYear = view.findViewById(R.id.tv_data_record_month_of_year)
        recyclerView = view.findViewById(R.id.recyclerview_caldate_record)
        tvDrivingDate = view.findViewById(R.id.tv_data_calendar_date)
        tvDrivingCount = view.findViewById(R.id.tv_data_calendar_count)
        tvMileage = view.findViewById(R.id.tv_data_calendar_driving_mileage)
        tvDrivingTime = view.findViewById(R.id.tv_data_calendar_driving_time)
        layoutNoData = view.findViewById(R.id.layout_data_calendar_nodata)
        viewCalendarView = view.findViewById(R.id.img_data_calendar_line)
        tvMileageUnit = view.findViewById(R.id.tv_data_calendar_driving_mileage_unit)

        activity?.apply {
            // Scoped to the host activity, so the record list is shared with anything else in that
            // activity that uses MainViewModel.
            mMainViewModel = ViewModelProvider(this)[MainViewModel::class.java]
        }

        mCalendarView.setOnYearChangeListener(this)
        mCalendarView.setOnCalendarSelectListener(this)

        view.findViewById<ImageButton>(R.id.btn_all_record).setOnClickListener {
            context?.let{
                AllRouteDataListActivity.start(it)
            }
        }

        // Re-render the totals whenever the distance unit changes
        appUnitViewModel?.apply {
            // Bound to the view lifecycle, so this runs only while the fragment view is started.
            mUnitForImperial.observe(viewLifecycleOwner) {
                refreshTodayView(mRecordAdater.getCycleRecordList())
            }
            mRecordAdater.setAppUnitViewModelInternal(this)
        }
        registerLinstener(view)
        initData()
    }

    override fun onResume() {
        // Calls the adapter's updateImageFiles on every resume, including on return from
        // DataDetailInfoActivity or AllRouteDataListActivity.
        super.onResume()
        context?.apply {
            mRecordAdater.updateImageFiles(this)
        }
    }


    private fun initData() {
        recyclerView.adapter = mRecordAdater
        // Each new list first re-marks the calendar and then re-filters for curCalendar, so the
        // shown records follow data changes without a new selection.
        mMainViewModel!!.cycleRecordList.observe(viewLifecycleOwner) {
            refreshRecordCalendar(it)
            selectTodayRecord(curCalendar)
        }
        val curYear = DateTimeUtil.getCurrentYear()
        // The month from DateTimeUtil is shifted by one here, while the year and day are used as
        // they come.
        val curMonth = DateTimeUtil.getCurrentMonth() + 1
        val curDay = DateTimeUtil.getCurrentDayOfMonth()
        LogUtil.e("--当前的年月日--curYear=" + curYear + "--curMonth=" + curMonth + "---curDay=" + curDay + "----")
        // Caps the calendar at today, so later days fall outside the range (see
        // onCalendarOutOfRange) instead of being selected.
        mCalendarView.setMaxRange(curYear, curMonth, curDay);
        displayYearMonth(mCalendarView.curYear, mCalendarView.curMonth)
    }

    /**
     * Builds the title. In Chinese it is the year, the year string, the month, then the month
     * string. Otherwise it is a name from language_month followed by the year. month is 1-based
     * here, so month 3 picks months[2].
     */
    private fun displayYearMonth(year: Int, month: Int) {
        if (LanguageUtil.isZh(context)) {
            val sb = StringBuilder()
            sb.append(year)
            sb.append(getString(R.string.year))
            sb.append(month)
            sb.append(getString(R.string.month))
            tvMonthOfYear.text = sb.toString()
        } else {
            val months = resources.getStringArray(R.array.language_month)
            val sb = StringBuilder()
            sb.append(months[month - 1])
            sb.append(" ")
            sb.append(year)
            tvMonthOfYear.text = sb.toString()
        }
    }

    /**
     * Marks every day that has at least one record with the purple scheme colour and the text "记".
     * An empty or null list returns without calling setSchemeDate, so marks from an earlier list
     * stay; a colour of 0 also returns early. Keys come from Calendar.toString(), so several
     * records on one day collapse into a single entry, the last one written.
     */
    private fun refreshRecordCalendar(recordList: ArrayList<CycleRecordListBean>?) {
        if (recordList == null || recordList.isEmpty()) {
            return
        }
        val map: MutableMap<String, Calendar> = HashMap()
        val color = requireContext().resources.getColor(R.color.purple_d7bfff)
        if (color == 0) {
            return
        }
        recordList.forEach {
            if (it != null) {
                val year = it.dateYear
                val month = it.dateMonth
                val day = it.dayOfMonth
                // Records missing their year, month or day stay unmarked. Each part must parse
                // with toInt(), or a NumberFormatException is thrown.
                if (year != null && month != null && day != null) {
                    val key =
                        getSchemeCalendar(year.toInt(), month.toInt(), day.toInt(), color, "记").toString()
                    map[key] =
                        getSchemeCalendar(year.toInt(), month.toInt() - 1, day.toInt(), color, "记")
                }
            }
        }

        mCalendarView.setSchemeDate(map)
    }

    /**
     * Filters the view model's current list down to the given day and shows the result. A null
     * list or a null calendar gives null, which refreshTodayView renders as zero totals.
     */
    private fun selectTodayRecord(calendar: Calendar?) {
        val todayList = mMainViewModel!!.cycleRecordList.value
        val selectList = todayList?.let{calendar?.let{rebuildTodayRecord(todayList, calendar.year.toString(), calendar.month.toString(), calendar.day.toString())} }
        refreshTodayView(selectList)
    }

    /**
     * Keeps records whose dateYear, dateMonth and dayOfMonth equal the given strings exactly. The
     * match is textual, so stored values must have the same form that Int.toString() produces.
     * Returns null rather than an empty list when nothing matches.
     */
    private fun rebuildTodayRecord(mList: ArrayList<CycleRecordListBean>, year: String, month: String, day: String): ArrayList<CycleRecordListBean>? {
        var selectList: ArrayList<CycleRecordListBean>? = null
        mList.forEach {
            if (it != null && year == it.dateYear && month == it.dateMonth && day == it.dayOfMonth) {
                if (selectList == null) {
                    selectList = ArrayList<CycleRecordListBean>()
                }
                selectList!!.add(it)
            }
        }
        return selectList
    }

    /**
     * Pushes the list into the adapter and recomputes the summary. Example: records of 3.5 km and
     * 1.5 km with 1800 s and 600 s give count 2, mileage 5.0 and 2400 s, passed on as 2,400,000
     * ms. Null entries are skipped in the totals but still counted in the size.
     */
    private fun refreshTodayView(selectList: ArrayList<CycleRecordListBean>?) {
        mRecordAdater.update(selectList)
        if (selectList == null || selectList.isEmpty()) {
            tvDrivingCount.text = "0"
            tvMileage.text = "0"
            tvDrivingTime.text = "00:00:00"
        } else {
            val size = selectList.size
            tvDrivingCount.text = size.toString()
            var totalMileage = 0f
            var totalTimer = 0
            for (i in 0 until size) {
                val recordListBean = selectList[i]
                if (recordListBean != null) {
                    totalMileage += (recordListBean.totalDrivingMileage ?: 0f)
                    totalTimer += recordListBean.totalDrivingTime
                }
            }
            // The unit is read at call time, and a null value counts as metric.
            if(appUnitViewModel!!.mUnitForImperial.value == true){
                tvMileageUnit.text = getString(R.string.unit_mi)
                tvMileage.text = FormatUtil.format(NumberUtil.kilometerToMile(totalMileage))
            }else{
                tvMileageUnit.text = getString(R.string.km_en)
                tvMileage.text = FormatUtil.format(totalMileage)
            }
            // The seconds are summed as an Int and only the product is a Long, so multiplying by
            // 1000 cannot overflow Int.
            tvDrivingTime.text = TimeUtils.getTimeFromStamp(totalTimer.toLong() * 1000)
        }

        // Visibility follows the adapter's itemCount rather than selectList, so whatever update()
        // did with the list decides whether the list or the empty layout shows.
        if (mRecordAdater.itemCount == 0) {
            recyclerView.visibility = View.GONE
            layoutNoData.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            layoutNoData.visibility = View.GONE
        }
    }

    /**
     * Builds a bare Calendar carrying a date plus the scheme colour and text that the CalendarView
     * draws as a mark. The date is not validated.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }

    /**
     * Opens the detail screen only when filePath is non-empty and the file still exists; otherwise
     * the record goes to askDeleteInvalidData. Both branches do nothing when the fragment has no
     * context.
     */
    override fun onRecordItemClick(recordListBean: CycleRecordListBean, position: Int) {
        if (!StringUtils.isEmpty(recordListBean.filePath) && File(recordListBean.filePath).exists()) {
            context?.apply {
                DataDetailInfoActivity.start(this, recordListBean)
            }
        } else {
            context?.apply {
                askDeleteInvalidData(this,recordListBean)
            }
        }
    }

    override fun onYearChange(year: Int) {
        // While the year picker scrolls, the title shows the year alone. displayYearMonth restores
        // year and month on the next selection.
        tvMonthOfYear.text = year.toString()
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
        calendar?.apply {
            LogUtil.e(("--超出范围越界的时间：" + year + " 年" + month + " 月 " + day + " 日" + "------------"))
        }
    }

    /**
     * Stores the day in curCalendar and refreshes the title. It writes the date as year.month.day
     * with month and day zero-padded to two digits, so month 3 and day 7 become 03 and 07, then
     * lists that day's records.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        calendar?.apply {
            curCalendar = this
            val alYear = year.toString()
            var alMonth = month.toString()
            var alDay = day.toString()
            if (alMonth.length == 1) {
                alMonth = "0$alMonth"
            }
            if (alDay.length == 1) {
                alDay = "0$alDay"
            }
            displayYearMonth(year, month)
            tvDrivingDate.text = "$alYear.$alMonth.$alDay"
            selectTodayRecord(this)
        }
    }

    /**
     * The arrows page the calendar without animation. The first tap on the title expands a
     * collapsed calendar and stops there. A tap while it is expanded opens the year picker and
     * shows the year alone.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.img_data_day_pre) {
            mCalendarView.scrollToPre(false)
        } else if (id == R.id.img_data_day_next) {
            mCalendarView.scrollToNext(false)
        } else if (id == R.id.tv_data_record_month_of_year) {
            if (!layoutCalendar.isExpand) {
                layoutCalendar.expand()
                return
            }
            mCalendarView.showYearSelectLayout(mCalendarView.curYear)
            tvMonthOfYear.text = mCalendarView.curYear.toString()
        }
    }

    /**
     * Wires the arrows and the title to onClick, and the adapter's item clicks to
     * onRecordItemClick.
     */
    private fun registerLinstener(view: View) {
        view.findViewById<ImageView>(R.id.img_data_day_pre).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.img_data_day_next).setOnClickListener(this)
        tvMonthOfYear.setOnClickListener(this)
        mRecordAdater.setOnRidingRecordClickListener(this)
        layoutCalendar.setOnCalendarDisplayView(object : OnCalendarDisplayView {
            override fun displayMonthView(visiable: Boolean) {
            }

            // The divider under the calendar shows while the week view is visible and hides
            // otherwise; month view changes are ignored.
            override fun displayWeekView(visiable: Boolean) {
                viewCalendarView.takeIf{
                    viewCalendarView != null
                }?.run{
                    if (visiable) {
                        viewCalendarView.visibility = View.VISIBLE
                    } else {
                        viewCalendarView.visibility = View.GONE
                    }
                }
            }
        })
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DataCalendarFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): DataCalendarFragment {
            // onCreate reads these arguments back into param1 and param2.
            val fragment = DataCalendarFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
