package com.valdetra.smartmeter.data.ui.fragment

/**
 * Argument keys for the fragment's Bundle; reading and writing must use the same strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
