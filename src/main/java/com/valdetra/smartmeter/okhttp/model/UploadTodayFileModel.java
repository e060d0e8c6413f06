/*
 * Sends a Base64-encoded file for an athlete to a remote service and queries the state of an
 * upload job. Each call goes through a Retrofit service built for a fixed base URL with the access
 * token. The results are discarded: onNext and onComplete do nothing and errors are only printed,
 * so callers learn nothing of the outcome.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.bean.TodayUploadResultBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class UploadTodayFileModel {
	
	/**
	 * The third argument to getApiService is null. externalId and fileBase64 are sent as given,
	 * with no check for empty values.
	 */
	public void uploadTodayFile(String accessToken, String athleteId, String externalId, String fileBase64){
		RetrofitClient.getInstance().getApiService("https://auth-staging.zone5cloud.com", accessToken, null).uploadTodayFile(
				athleteId,
				externalId, fileBase64)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<TodayUploadResultBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(TodayUploadResultBean todayUploadResultBean) {
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {
					}
				});
	}
	
	/**
	 * jobId is the only request argument, and the state bean that comes back is ignored.
	 */
	public void uploadTodayFileState(String accessToken, String jobId){
		RetrofitClient.getInstance().getApiService("https://auth-staging.zone5cloud.com", accessToken, null).uploadTodayFileState(
				jobId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<TodayUploadResultBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(TodayUploadResultBean todayUploadResultBean) {
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {
					}
				});
	}
}
