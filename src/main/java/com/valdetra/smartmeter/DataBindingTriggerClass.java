/*
 * Declares an empty public class with no fields or methods.
 */
package com.valdetra.smartmeter;

public class DataBindingTriggerClass {
}
