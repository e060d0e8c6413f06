/*
 * Holds one observable Boolean, mUnitForImperial, which has no value until it is set.
 */
package com.valdetra.smartmeter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UnitAppViewModel : ViewModel() {

    var mUnitForImperial: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

}
