/*
 * Exchanges a Today's Plan authorization code for tokens in one request that runs on the io
 * scheduler, and reports to the view on the main thread. Unlike the other token models, it tells
 * the view when the request starts. That start notice is sent from onSubscribe, which runs on the
 * thread that calls requestTodayToken, so the call should come from the main thread if the view
 * touches the UI there.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.bean.TodayTokenBean;
import com.valdetra.smartmeter.okhttp.impl.RequestTodayTokenView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Trades the code of the Today's Plan authorize page for tokens; the view has no error callback,
 * so a failure ends with onRequestComplete and no token.
 */
public class RequestTodayTokenModel {
	/**
	 * The app's Today's Plan keys and the redirect address it registered; none is kept in the
	 * source, so they are set before the token call.
	 */
	public static String clientId = "";
	public static String clientSecret = "";
	public static String redirectUri = "";

	RequestTodayTokenView mRequestTodayTokenView;

	public RequestTodayTokenModel(RequestTodayTokenView requestTodayTokenView) {
		mRequestTodayTokenView = requestTodayTokenView;
	}

	public void requestTodayToken(String code) {
		RetrofitClient.getInstance()
				.createApiService(null, "https://auth-staging.zone5cloud.com")
				.requestTodayToken(clientId, clientSecret, "authorization_code", code, redirectUri)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<TodayTokenBean>() {
					@Override
					public void onSubscribe(Disposable d) {
						mRequestTodayTokenView.onRequestTodayTokenStart();
					}

					@Override
					public void onNext(TodayTokenBean todayTokenBean) {
						mRequestTodayTokenView.onRequestTodayToken(todayTokenBean);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						// Failure and success both end in onRequestComplete, so the view can only
						// detect an error by not having received onRequestTodayToken first.
						mRequestTodayTokenView.onRequestComplete();
					}

					@Override
					public void onComplete() {
						mRequestTodayTokenView.onRequestComplete();
					}
				});
	}
}
