/*
 * Adapts a Kotlin function to a LiveData Observer and passes each value, null included, to that
 * function. Equality and hash code come from the wrapped function, so two wrappers of one function
 * compare equal.
 */
package com.valdetra.smartmeter.home.ui.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver<T>(private val function: Function1<T?, Unit>) : Observer<T?>,
    FunctionAdapter {
    override fun onChanged(value: T?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override val functionDelegate
        get() = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

}
