/*
 * Exchanges a TrainingPeaks authorization code for tokens with one form POST, sending the
 * registered redirect address along with the app's keys, so no Authorization header is needed. The
 * request runs on the io scheduler and the view hears the outcome on the main thread. Success ends
 * with requestTrainingPeaksTokenResult followed by onRequestComplete; failure ends with onError
 * alone, since RxJava never sends completion after an error.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean;
import com.valdetra.smartmeter.okhttp.impl.RequestTrainingTokenView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Trades the code of the TrainingPeaks authorize page for tokens.
 */
public class RequestTrainingTokenModel {
	/**
	 * The app's TrainingPeaks keys and the redirect address it registered; none is kept in the
	 * source, so they are set before the token call.
	 */
	public static String clientId = "";
	public static String clientSecret = "";
	public static String redirectUri = "";

	RequestTrainingTokenView mRequestTrainingTokenView;

	public RequestTrainingTokenModel(RequestTrainingTokenView requestTrainingTokenView) {
		mRequestTrainingTokenView = requestTrainingTokenView;
	}

	public void requestTrainingPeaksToken(String code) {
		RetrofitClient.getInstance()
				.createApiService(null, "https://oauth.sandbox.trainingpeaks.com/")
				.requestTrainingPeaksToken(clientId, clientSecret, "authorization_code", code, redirectUri)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<TrainingTokenBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(TrainingTokenBean trainingTokenBean) {
						mRequestTrainingTokenView.requestTrainingPeaksTokenResult(trainingTokenBean);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						mRequestTrainingTokenView.onError();
					}

					@Override
					public void onComplete() {
						mRequestTrainingTokenView.onRequestComplete();
					}
				});
	}
}
