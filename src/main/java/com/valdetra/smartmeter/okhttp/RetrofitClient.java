/*
 * Gives the app a shared singleton that builds a fresh ApiService on every call. getApiService
 * derives a client from one base OkHttpClient, adds an Authorization interceptor when a token is
 * given, adds any extra interceptor, and then binds the interface to the base URL. Before binding,
 * serverUrl can move every request to the scheme, host and port named in a system property.
 * Nothing is cached between calls, so each model request builds its own service.
 */
package com.valdetra.smartmeter.okhttp;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds an ApiService for one server, sending the given token (stored with its type, e.g.
 * "Bearer x") as the Authorization header.
 */
public class RetrofitClient {
	/**
	 * System property; when set (e.g. "http://localhost:8080") its scheme, host and port replace
	 * those of every base URL, paths kept, so that a stand-in server answers all calls.
	 */
	public static final String SERVER_PROPERTY = "smartmeter.server";

	private static RetrofitClient mRetrofitClient;
	/**
	 * Every service's client is derived from this one through newBuilder, so they all share its
	 * connection pool and dispatcher.
	 */
	private final OkHttpClient mOkHttpClient = new OkHttpClient();

	public static synchronized RetrofitClient getInstance() {
		if (mRetrofitClient == null) {
			mRetrofitClient = new RetrofitClient();
		}
		return mRetrofitClient;
	}

	public ApiService createApiService(String token, String baseUrl) {
		return getApiService(baseUrl, token, null);
	}

	/**
	 * @param interceptor added to the client when not null
	 */
	public ApiService getApiService(String baseUrl, String token, Interceptor interceptor) {
		OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
		if (token != null && !token.isEmpty()) {
			// Replaces any Authorization header already on the request, and sends the token
			// exactly as stored, type included.
			builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", token).build()));
		}
		if (interceptor != null) {
			builder.addInterceptor(interceptor);
		}
		// Scalars before Gson, so that a String reply stays the raw text.
		return new Retrofit.Builder()
				.baseUrl(serverUrl(baseUrl))
				.client(builder.build())
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
				.build()
				.create(ApiService.class);
	}

	private static HttpUrl serverUrl(String baseUrl) {
		HttpUrl url = HttpUrl.get(baseUrl);
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return url;
		}
		HttpUrl serverUrl = HttpUrl.get(server);
		return url.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
	}
}
