package com.valdetra.smartmeter.okhttp.impl

/**
 * Declares no callbacks; implementing it requires no methods.
 */
interface UploadTodayFileView {
}
