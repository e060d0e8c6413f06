/*
 * Runs one reverse-geocoding request against OpenStreetMap without a token. The request runs on
 * the io scheduler and the reply reaches the view on the main thread, paired with the caller's
 * type so the view can tell several lookups apart. Errors are printed and then reported through
 * onError.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.data.bean.OSMReLocationBean;
import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.impl.OSMRequestLocationView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Looks up the address of a position on OpenStreetMap; type comes back with the result.
 */
public class OSMRequestLocationModel {
	OSMRequestLocationView mOSMRequestLocationView;

	public OSMRequestLocationModel(OSMRequestLocationView osmRequestLocationView) {
		mOSMRequestLocationView = osmRequestLocationView;
	}

	public void requestOSMLocation(Double latitude, Double longitude, int type) {
		RetrofitClient.getInstance()
				.createApiService(null, "https://nominatim.openstreetmap.org/")
				.requestOSMLocation(latitude, longitude)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<OSMReLocationBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(OSMReLocationBean osmReLocationBean) {
						// The type is passed back unchanged; since the model keeps no state per
						// request, it is the only link between a call and its result.
						mOSMRequestLocationView.OnRequestOSMLocationView(osmReLocationBean, type);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						// RxJava never follows onError with onComplete, so for any one request the
						// view gets either onError or onComplete, never both.
						mOSMRequestLocationView.onError();
					}

					@Override
					public void onComplete() {
						mOSMRequestLocationView.onComplete();
					}
				});
	}
}
