package com.valdetra.smartmeter.equipment.ui.fragment
