/*
 * Hosts a tabbed ViewPager2 of child fragments and passes Bluetooth LE connect and disconnect
 * events on to two child fragments. onCreateView inflates the layout and runs initView, which
 * finds the tab bar and pager and then calls initData. initData attaches the adapter, binds the
 * tab titles, fills the page list and registers this fragment with ObserverManager. onDestroyView
 * removes that registration, so it lasts as long as the view, not the fragment. Activity results
 * are passed on to myDeviceFragment.
 */
package com.valdetra.smartmeter.equipment.ui.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.clj.fastble.data.BleDevice
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseFragment
import com.valdetra.smartmeter.comm.Observer
import com.valdetra.smartmeter.comm.ObserverManager
import com.valdetra.smartmeter.equipment.adapter.FragStatePagerAdapter

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [EquipmentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class EquipmentFragment : BaseFragment(), Observer {

    private var param1: String? = null
    private var param2: String? = null

    lateinit var tabLayout: TabLayout
    lateinit var viewPager2: ViewPager2
    var fragmentAdapter: FragStatePagerAdapter? = null
    var fragmentList = ArrayList<BaseFragment>()
    /**
     * Created once per EquipmentFragment and reused whenever the view is rebuilt. The same
     * instances receive the device events and go back into the page list each time.
     */
    var myDeviceFragment = MyCycleDeviceFragment()
    val otherEquipmentfragment = OtherEquipmentFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_equipment, container, false)
        initView(view)

        return view
    }

    private fun initView(mView: View) {
        context?.apply {
            setStatusHeight(this, mView)
        }

        tabLayout = mView.findViewById(R.id.tablayout_equipment)
        viewPager2 = mView.findViewById(R.id.viewpager_equipment)
        initData()
    }

    private fun initData() {

        fragmentAdapter = FragStatePagerAdapter(this)
        viewPager2.apply {
            adapter = fragmentAdapter
            // Keeps up to two pages on each side of the current one alive off screen.
            offscreenPageLimit = 2
        }

        val datas = resources.getStringArray(R.array.equipment_title)

        // Tabs past the end of the equipment_title array get no text instead of throwing. Clearing
        // tooltipText removes the long-press tooltip, a view property that exists only from API 26
        // (O).
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            if (datas.size > position) {
                tab.text = datas[position]

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tab.view.tooltipText = null
                }
            }
        }.attach()

        // Must run after fragmentAdapter is set above, because refreshFragmentList dereferences it
        // with !!.
        refreshFragmentList()
        ObserverManager.getInstance().addObserver(this)
    }

    private fun refreshFragmentList() {
        // Clears first, so each call holds the fragment only once.
        fragmentList.clear()
        fragmentList.add(myDeviceFragment)
        fragmentAdapter!!.update(fragmentList)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment EquipmentFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            EquipmentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun disConnected(bleDevice: BleDevice?) {
        // A null device is ignored, so neither child fragment is told about it.
        if (null == bleDevice) {
            return
        }
        myDeviceFragment.disConnected(bleDevice)
        otherEquipmentfragment.disConnected(bleDevice)
    }

    override fun addConnected(bleDevice: BleDevice?) {
        if (null == bleDevice) {
            return
        }
        myDeviceFragment.addConnected(bleDevice)
        otherEquipmentfragment.addConnected(bleDevice)
    }


    override fun onDestroyView() {
        // Undoes the registration made in initData before the view goes away, so events stop
        // reaching this fragment while it has no view.
        ObserverManager.getInstance().deleteObserver(this);
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only myDeviceFragment receives the result.
        myDeviceFragment?.onActivityResult(requestCode, resultCode, data)
    }

}
