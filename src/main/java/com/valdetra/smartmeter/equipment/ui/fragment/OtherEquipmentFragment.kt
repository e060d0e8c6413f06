/*
 * Shows a fixed list of five preset equipment entries in a RecyclerView, with pull-to-refresh.
 * onCreateView inflates the layout and calls initView, which wires the refresh gesture and then
 * calls initData; initData builds the adapter, attaches it and fills it through initOtherDevice,
 * so the list is filled while the view is created. A refresh sends a sensor-list request through
 * SendCallMsgToSifi and, separately, stops the spinner after two seconds. The preset entries come
 * from three sources that are matched by index.
 */
package com.valdetra.smartmeter.equipment.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.clj.fastble.data.BleDevice
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseFragment
import com.valdetra.smartmeter.equipment.adapter.OtherEquipmentAdapter
import com.valdetra.smartmeter.equipment.bean.OtherEquipmentBean
import com.valdetra.smartmeter.protocol.socket.SendCallMsgToSifi

/**
 * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class OtherEquipmentFragment : BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Backing list handed to the adapter; initOtherDevice clears and refills it, so it holds the
     * five presets once the view has been created.
     */
    var mOtherDeviceList = ArrayList<OtherEquipmentBean>()
    /**
     * Null when the fragment has no context at initData time; its uses accept null or go through a
     * safe call, so the list simply stays empty then.
     */
    var mAdapter: OtherEquipmentAdapter? = null

    /**
     * Assigned in initView, so reading these before onCreateView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are absent when the fragment is built without newInstance; both params then
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val mView = inflater.inflate(R.layout.fragment_other_equipment, container, false)
        // initView needs the inflated view to find the list and refresh widgets before the view is
        // returned.
        initView(mView)
        return mView
    }

    private fun initView(mView: View) {
        recyclerView = mView.findViewById(R.id.recyclerview_other_equipment)
        swipeRefreshLayout = mView.findViewById(R.id.swiperefresh_other_equipment)
        swipeRefreshLayout.setOnRefreshListener {
            // The spinner stops on a fixed two-second timer, not when the sensor list arrives, so
            // it hides even if no reply comes.
            Handler().postDelayed({
                swipeRefreshLayout.isRefreshing = false
            }, 2000)
            // Sent right after the timer is scheduled; nothing in this fragment waits for the
            // reply.
            SendCallMsgToSifi.getInstance().requestSensorList()
        }
        initData()
    }

    private fun initData() {
        // context is null if the fragment is detached; the adapter is then null and the
        // RecyclerView shows nothing.
        mAdapter = context?.let { OtherEquipmentAdapter(it) }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@OtherEquipmentFragment.context)
            adapter = mAdapter
        }

        setListener()

        initOtherDevice()
    }

    /**
     * Clears the list before adding, so calling this again on the same instance lists each preset
     * once.
     */
    private fun initOtherDevice() {
        // uuids, names and logoIcons are parallel lists read at the same index, for example index
        // 0 pairs logo 5, "0x1816_S" and the first name. The loop reads indexes 0 to 4, so
        // R.array.other_equipments needs at least five items or names[i] throws.
        val uuids = arrayOf("0x1816_S", "0x1816", "0x180D", "0x1804", "0x1814").asList()
        val names = resources.getStringArray(R.array.other_equipments)
        val logoIcons = arrayOf(5,4,3,2,1).asList()
        mOtherDeviceList.clear()
        for (i in 0..4) {
            // The last constructor argument is an empty string for every preset.
            val bean = OtherEquipmentBean(logoIcons[i], uuids[i], names[i], "")
            mOtherDeviceList.add(bean)
        }
        // The adapter receives this same list instance on every call.
        mAdapter?.update(mOtherDeviceList)
    }

    private fun setListener() {

    }

    fun addConnected(bleDevice: BleDevice) {

    }

    fun disConnected(bleDevice: BleDevice) {

    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OtherEquipmentFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OtherEquipmentFragment().apply {
                // Arguments are kept across fragment re-creation and read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
