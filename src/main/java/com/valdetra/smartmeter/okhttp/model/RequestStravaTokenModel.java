/*
 * Links and unlinks Strava. Each action is one Rx request that runs on the io scheduler and
 * reports on the main thread to the RequestStravaToken callback. Both actions share
 * onRequestStravaError and are told apart by the two error constants. The token exchange is sent
 * without an Authorization header, while deauthorization needs the access token in that header.
 * The static keys here are also read by RefreshTokenModel.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean;
import com.valdetra.smartmeter.okhttp.bean.deauthorizeStravaResult;
import com.valdetra.smartmeter.okhttp.impl.RequestStravaToken;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Links and unlinks Strava: trades the code of the authorize page for tokens, and withdraws them.
 */
public class RequestStravaTokenModel {
	/**
	 * The app's Strava keys; none is kept in the source, so they are set before any token call.
	 */
	public static String clientId = "";
	public static String clientSecret = "";

	// errorType given to onRequestStravaError
	public static final int Error_RequestToken = 1;
	public static final int Error_Deauthorize = 2;

	RequestStravaToken mRequestStravaToken;

	public RequestStravaTokenModel(RequestStravaToken requestStravaToken) {
		mRequestStravaToken = requestStravaToken;
	}

	/**
	 * The code is the one-time value the authorize page sends back after the user approves access;
	 * it goes with grant_type authorization_code.
	 */
	public void requestStravaToken(String code) {
		RetrofitClient.getInstance()
				.createApiService(null, "https://www.strava.com/")
				.requestStravaToken(clientId, clientSecret, "authorization_code", code)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<StravaTokenBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(StravaTokenBean stravaTokenBean) {
						// The whole reply goes to the view, which decides what to keep.
						mRequestStravaToken.requestTokenResult(stravaTokenBean);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						mRequestStravaToken.onRequestStravaError(Error_RequestToken);
					}

					@Override
					public void onComplete() {
						mRequestStravaToken.onRequestComplete();
					}
				});
	}

	/**
	 * @param accessToken the stored token with its type, e.g. "Bearer x"
	 */
	public void deauthorizeStrava(String accessToken) {
		RetrofitClient.getInstance()
				.createApiService(accessToken, "https://www.strava.com/")
				.deauthorizeStrava()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<deauthorizeStravaResult>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(deauthorizeStravaResult result) {
						mRequestStravaToken.deauthorizeStrava(result);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						// Uses the same callback as a failed token request, and Error_Deauthorize
						// lets the view tell the two failures apart.
						mRequestStravaToken.onRequestStravaError(Error_Deauthorize);
					}

					@Override
					public void onComplete() {
						mRequestStravaToken.onDeauthorizeStravaComplete();
					}
				});
	}
}
