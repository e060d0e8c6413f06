/*
 * Gson fills these private fields by their JSON names, which is why they keep the reply's
 * snake_case; the getters only read them back.
 */
package com.valdetra.smartmeter.okhttp.bean;

/**
 * Strava's token reply, for both the code exchange and the refresh; expires_at is in seconds.
 */
public class StravaTokenBean {
	private String token_type;
	private String access_token;
	private String refresh_token;
	/**
	 * Holds an absolute time, while expires_in counts seconds from the moment of the reply.
	 */
	private long expires_at;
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

	public long getExpires_at() {
		return expires_at;
	}

	public long getExpires_in() {
		return expires_in;
	}
}
