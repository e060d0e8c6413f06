package com.valdetra.smartmeter.home.ui.fragment

/**
 * Keys for fragment arguments; renaming them breaks any bundle written with the old strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
