/*
 * Declares an empty ViewModel with no state and no methods.
 */
package com.valdetra.smartmeter.equipment.viewmodel

import androidx.lifecycle.ViewModel

class QStarViewModel : ViewModel() {
}
