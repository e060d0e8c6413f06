/*
 * Gson fills the fields by their JSON names. A caller reads status and error to follow the upload,
 * and needs the upload id as a String to call checkUploadStatus.
 */
package com.valdetra.smartmeter.okhttp.bean;

/**
 * Strava's upload reply, also returned when polling the upload; activity_id stays empty until
 * the ride has been processed.
 */
public class StravaUploadResultBean {
	private long id;
	private String id_str;
	private String activity_id;
	private String status;
	private String error;

	public long getId() {
		return id;
	}

	public String getId_str() {
		return id_str;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}
}
