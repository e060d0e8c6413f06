package com.valdetra.smartmeter.home.impl

import com.valdetra.smartmeter.home.bean.TableItemBean
import com.valdetra.smartmeter.widget.EditTablePageView

/**
 * Every callback passes the EditTablePageView that raised it, so one listener can serve several
 * tables.
 */
interface OnEditTablePageClickImpl {
    //Callback listener while table view item click
    fun onChangeItemClick(tableView: EditTablePageView, bean: TableItemBean,position:Int)

    //Callback listener for add button
    fun onAddItemClick(tableView: EditTablePageView)

    /**
     * Gives only the position, not the removed bean.
     */
    fun onRemoveClick(tableView: EditTablePageView, position:Int)
}
