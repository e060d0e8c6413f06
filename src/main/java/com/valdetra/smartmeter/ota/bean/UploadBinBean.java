/*
 * Gson fills both fields from the reply by name. result is null when the reply lacks it, so
 * callers must check it before taking the first entry.
 */
package com.valdetra.smartmeter.ota.bean;

import java.util.List;

/**
 * The update server's reply: the newest app or firmware files, the first one being used.
 */
public class UploadBinBean {
	private String reason;
	private List<UploadBinResultBean> result;

	public String getReason() {
		return reason;
	}

	public List<UploadBinResultBean> getResult() {
		return result;
	}
}
