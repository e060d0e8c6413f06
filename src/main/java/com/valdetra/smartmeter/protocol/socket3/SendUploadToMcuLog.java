/*
 * Callback through which the firmware chunk sender reports progress and error text.
 */
package com.valdetra.smartmeter.protocol.socket3;

public interface SendUploadToMcuLog {
    void showLog(String str);

}
