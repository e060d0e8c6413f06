/*
 * Adapts a plain Kotlin function to a LiveData Observer. equals and hashCode follow the wrapped
 * function, so two wrappers of one function count as the same observer, for example in
 * removeObserver.
 */
package com.valdetra.smartmeter.data.ui.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 *description  将函数适配为 Observer
 */
internal class DataCalendarObserver<T>(
    private val function: (T) -> Unit
) :Observer<T>, FunctionAdapter{
    override fun onChanged(it: T) {
        function(it)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter)
            getFunctionDelegate() == other.getFunctionDelegate()
        else false

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

}
