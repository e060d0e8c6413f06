package com.valdetra.smartmeter.setting.ui.fragment

/**
 * Argument bundle keys for this fragment; a key must match between the side that writes the
 * arguments and the side that reads them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
