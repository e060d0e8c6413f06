/*
 * Uploads a recorded ride file to a remote activity service and checks its upload status,
 * reporting back through the UploadStravaFileView passed to the constructor. uploadGpxFile checks
 * its inputs and wraps the file as a multipart part. It then hands off to uploadActivityFile,
 * which builds the form fields and sends the request through RetrofitClient on an IO thread, with
 * callbacks delivered on the Android main thread. checkUploadStatus takes the id returned by an
 * upload, so a status check follows an upload. Each view callback is skipped when the view is
 * null.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.bean.StravaUploadResultBean;
import com.valdetra.smartmeter.okhttp.impl.UploadStravaFileView;
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadStravaFileModel {
	public static String TAG = "AutoUpload";
	/**
	 * Receives the upload and status callbacks; when it is null, results are only logged.
	 */
	UploadStravaFileView mUploadStravaFileView;
	
	/**
	 * Sent as the activity type of each upload started by uploadGpxFile.
	 */
	public static final String RideStyle_Style = "Ride";
	public static final String RideStyle_Name = "Bicycle exercise";
	public static final String RideStyle_Description = "Bicycle exercise description";
	
	public UploadStravaFileModel(UploadStravaFileView uploadFileView) {
		super();
		mUploadStravaFileView = uploadFileView;
	}

	/**
	 * Logs and returns without any callback if the token or path is empty. The two exercise-name
	 * lines are carried as description and route, and the file name doubles as the external id.
	 */
	public void uploadGpxFile(String accessToken, String filePath,
			String exerciseNameLine1, String exerciseNameLine2, CycleRecordListBean cycleRecordBean, boolean isOutDoor) {
		if(StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(filePath)){
			LogUtil.e(TAG, "======其中一个为空==========accessToken=" + accessToken + "   filePath=" + filePath);
			return;
		}
		
		File file = new File(filePath);
		// The form field is named "file", carries the file's own name and is sent as text/plain.
		MultipartBody.Part part = MultipartBody.Part.createFormData("file",
				file.getName(),
				RequestBody.create(MediaType.parse("text/plain"), file));
		LogUtil.e(TAG, "==准备上传文件========filePath=" + filePath);
		// commit_to_feed is 1 for outdoor rides and 0 otherwise, while the commute flag passed
		// below is always 0.
		int commit_to_feed = 0;
		// 如果是室内骑行就不显示
		if (isOutDoor) {
			commit_to_feed = 1;
		}
		String description = exerciseNameLine1;
		String route = exerciseNameLine2;
		// The data type is fixed to gpx, so the file at filePath is expected to hold GPX content.
		uploadActivityFile(accessToken, part, description, route, commit_to_feed, 0, "gpx", file.getName(), RideStyle_Style, cycleRecordBean);
	}

	/**
	 * cycleRecordBean is not sent with the request. The observer holds it and hands it back in
	 * onUploadComplete, so the caller knows which record finished.
	 */
	private void uploadActivityFile(String accessToken,
			MultipartBody.Part fileMultipartBody, 
			String description,
			String route, 
			int commitToFeed, 
			int isCommute, 
			String dataType,
			String externalId, 
			String activityType, 
			CycleRecordListBean cycleRecordBean
			) {
		
		RequestBody descriptionBody = RequestBody.create(
				MediaType.parse("text/plain"), description);
		RequestBody routeBody = RequestBody.create(
				MediaType.parse("text/plain"), route);
		RequestBody commitToFeedBody = RequestBody
				.create(MediaType.parse("text/plain"),
						String.valueOf(commitToFeed));
		RequestBody isCommuteBody = RequestBody.create(
				MediaType.parse("text/plain"), String.valueOf(isCommute));
		RequestBody dataTypeBody = RequestBody.create(
				MediaType.parse("text/plain"), dataType);
		RequestBody externalIdBody = RequestBody.create(
				MediaType.parse("text/plain"), externalId);
		RequestBody activityTypeBody = RequestBody.create(
				MediaType.parse("text/plain"), activityType);
		
		LogUtil.e(TAG, "==开始上传文件========");
		// A new API service is built on each call from the token and base URL. The request runs on
		// the IO scheduler and the observer runs on the main thread, so view callbacks may touch
		// the UI.
		RetrofitClient.getInstance()
				.createApiService(accessToken, "https://www.strava.com/")
				.uploadActivity(fileMultipartBody, commitToFeedBody,
						dataTypeBody, activityTypeBody)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<StravaUploadResultBean>() {
					// The Disposable is not kept, so nothing here can cancel the request once it
					// has started.
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(StravaUploadResultBean stravaUploadResultBean) {
						LogUtil.e(TAG, "==上传文件==onNext=======");
						if (stravaUploadResultBean != null) {
							LogUtil.e(TAG, "==上传文件==onNext=======" + stravaUploadResultBean.getId_str() + "  " + stravaUploadResultBean.getActivity_id() + "  " + stravaUploadResultBean.getStatus() + "  " + stravaUploadResultBean.getError());
						}
						if(mUploadStravaFileView!=null){
							mUploadStravaFileView.onUploadStateResult(stravaUploadResultBean);
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						LogUtil.e(TAG, "==上传文件==onError=======" + e.getMessage());
						if(mUploadStravaFileView!=null){
							// The view gets no details of the failure; the message is only logged.
							mUploadStravaFileView.onError();
						}
					}

					@Override
					public void onComplete() {
						LogUtil.e(TAG, "==上传文件==onComplete=======");
						if(mUploadStravaFileView!=null){
							// Under the RxJava contract this fires after onNext on success and
							// never after onError, so a failed upload never reaches
							// onUploadComplete.
							mUploadStravaFileView.onUploadComplete(cycleRecordBean);
						}
					}
				});
	}

	/**
	 *
	 * @param accessToken
	 * @param id  上传活动时返回来的
	 */
	public void checkUploadStatus(String accessToken, String id) {
		// Unlike the upload, this method does not check the token or id for emptiness before
		// sending the request.
		LogUtil.e(TAG, "==检查上传状态==开始获取上传情况======");
		RetrofitClient.getInstance()
				.createApiService(accessToken, "https://www.strava.com/")
				.checkUploadStatus(id)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<StravaUploadResultBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(StravaUploadResultBean stravaUploadResultBean) {
						LogUtil.e(TAG, "==检查上传状态==onNext=======");
						if (stravaUploadResultBean != null) {
							LogUtil.e(TAG, "==检查上传状态==onNext=======" + stravaUploadResultBean.getId_str() + "  " + stravaUploadResultBean.getActivity_id() + "  " + stravaUploadResultBean.getStatus() + "  " + stravaUploadResultBean.getError());
						}
						if(mUploadStravaFileView!=null){
							mUploadStravaFileView.onCheckUploadStateResult(stravaUploadResultBean);
						}
					}

					@Override
					public void onError(Throwable e) {
						// Errors are only logged and the view gets no callback, so a caller
						// waiting on onCheckUploadStateResult hears nothing when the check fails.
						e.printStackTrace();
						LogUtil.e(TAG, "==检查上传状态==onError=======" + e.getMessage());
					}

					@Override
					public void onComplete() {
						LogUtil.e(TAG, "==检查上传状态==onComplete=======");
					}
				});
	}
}
