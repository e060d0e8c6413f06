/*
 * Holds route-planning state as LiveData: the current route type, which starts as RouteType_End,
 * and a flag that starts false.
 */
package com.valdetra.smartmeter.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlanRouteViewModel : ViewModel() {
    var curType = MutableLiveData(RouteType_End)

    var isMovedMapAndRoute= MutableLiveData(false)

    companion object{
        //开始规划
        val RouteType_Start =  1
        //结束规划
        val RouteType_End =  2
        //只是预览
        val RouteType_preview =  3
    }
}
