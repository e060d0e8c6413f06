/*
 * Sends one refresh grant to Strava's token endpoint, using the static keys held by
 * RequestStravaTokenModel, and hands the new tokens to the view on the main thread. No
 * Authorization header is sent, because the refresh token in the form is what identifies the
 * account. On success the view gets refreshTokenResult followed by onRefreshComplete; on failure
 * it gets only onError.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean;
import com.valdetra.smartmeter.okhttp.impl.RefreshStravaTokenView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Trades the stored refresh token for a new Strava access token, with the app's keys of
 * RequestStravaTokenModel.
 */
public class RefreshTokenModel {
	RefreshStravaTokenView mRefreshStravaTokenView;

	public RefreshTokenModel(RefreshStravaTokenView refreshStravaTokenView) {
		mRefreshStravaTokenView = refreshStravaTokenView;
	}

	public void refreshStravaToken(String refreshToken) {
		RetrofitClient.getInstance()
				.createApiService(null, "https://www.strava.com/")
				.refreshStravaToken(RequestStravaTokenModel.clientId, RequestStravaTokenModel.clientSecret,
						"refresh_token", refreshToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<StravaTokenBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(StravaTokenBean stravaTokenBean) {
						mRefreshStravaTokenView.refreshTokenResult(stravaTokenBean);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						mRefreshStravaTokenView.onError();
					}

					@Override
					public void onComplete() {
						mRefreshStravaTokenView.onRefreshComplete();
					}
				});
	}
}
