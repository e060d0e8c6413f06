/*
 * Gson fills the private fields by their JSON names. Because there is no expiry time, a caller
 * must add expires_in to the time of the reply to know when the token runs out.
 */
package com.valdetra.smartmeter.okhttp.bean;

/**
 * TrainingPeaks' token reply; it carries no expiry time, only expires_in seconds.
 */
public class TrainingTokenBean {
	private String token_type;
	private String access_token;
	private String refresh_token;
	private long expires_in;

	public String getToken_type() {
		return token_type;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public long getExpires_in() {
		return expires_in;
	}
}
