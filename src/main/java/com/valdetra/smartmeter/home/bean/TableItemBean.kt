/*
 * Simple holder for one table item, identified only by its name.
 */
package com.valdetra.smartmeter.home.bean

class TableItemBean(
    var name: String
)
