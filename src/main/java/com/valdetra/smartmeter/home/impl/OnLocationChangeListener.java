/*
 * Declares a listener interface with no methods, so implementers take on no callbacks.
 */
package com.valdetra.smartmeter.home.impl;

public interface OnLocationChangeListener {
}
