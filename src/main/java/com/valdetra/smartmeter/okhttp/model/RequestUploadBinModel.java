/*
 * Asks the update server for the newest app or firmware. Both public methods build their request
 * on a token-less ApiService for UpdateServer and pass it to load. load subscribes on the io
 * scheduler and reports to the view on the main thread: onStartLoad first, then onLoadUploadData
 * when a reply arrives, and onLoadComplete in every case.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.impl.RequestUploadDataView;
import com.valdetra.smartmeter.ota.bean.UploadBinBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Asks the update server for the newest app or meter firmware; onLoadComplete also ends a failed
 * request, which gives no result.
 */
public class RequestUploadBinModel {
	/**
	 * Serves as the base URL of both requests, and its trailing slash keeps the relative paths of
	 * the upgrade calls beneath it.
	 */
	public static final String UpdateServer = "https://www.vendor.example/";

	RequestUploadDataView mRequestUploadDataView;

	public RequestUploadBinModel(RequestUploadDataView requestUploadDataView) {
		mRequestUploadDataView = requestUploadDataView;
	}

	public void requestAppUploadData(String versionCode, String deviceId) {
		load(RetrofitClient.getInstance().createApiService(null, UpdateServer)
				.requestAppUploadData(versionCode, deviceId));
	}

	public void requestUploadData(String platForm, String unitType, String hwVersion, String date, String swVersion) {
		load(RetrofitClient.getInstance().createApiService(null, UpdateServer)
				.requestUploadData(platForm, unitType, hwVersion, date, swVersion));
	}

	/**
	 * Both requests report through the same view callbacks, so a caller that runs both at once
	 * cannot tell their results apart here.
	 */
	private void load(Observable<UploadBinBean> request) {
		request.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<UploadBinBean>() {
					@Override
					public void onSubscribe(Disposable d) {
						// onSubscribe runs on the thread that called subscribe, before any network
						// work starts, so onStartLoad always comes first.
						mRequestUploadDataView.onStartLoad();
					}

					@Override
					public void onNext(UploadBinBean uploadBinBean) {
						mRequestUploadDataView.onLoadUploadData(uploadBinBean);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						mRequestUploadDataView.onLoadComplete();
					}

					@Override
					public void onComplete() {
						mRequestUploadDataView.onLoadComplete();
					}
				});
	}
}
