/*
 * Holds one emergency contact that JsonUtil reads and writes as JSON.
 */
package com.valdetra.smartmeter.setting.bean

class EmergencyContactBean {
    var name: String? = null
    var phoneNumber: String? = null
}
