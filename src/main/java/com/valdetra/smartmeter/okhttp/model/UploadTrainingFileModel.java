/*
 * Uploads a training file to a remote workout service as a Base64 string and checks its processing
 * state, passing results to the UploadTrainingFileView given at construction. uploadTrainingFile
 * checks the token and path, confirms the file exists and encodes it. It then stamps the start and
 * end with the same current time and calls uploadTrainingPeaksFile. Requests run on the IO
 * scheduler with callbacks on the Android main thread. The state query is a separate call that
 * takes a URL path supplied by the caller.
 */
package com.valdetra.smartmeter.okhttp.model;

import com.valdetra.smartmeter.okhttp.RetrofitClient;
import com.valdetra.smartmeter.okhttp.bean.TrainingUploadStateBean;
import com.valdetra.smartmeter.okhttp.impl.UploadTrainingFileView;
import com.valdetra.smartmeter.utils.DateTimeUtil;
import com.valdetra.smartmeter.utils.FileUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class UploadTrainingFileModel {

	/**
	 * Callback target; when it is null, results are dropped silently.
	 */
	UploadTrainingFileView mUploadTrainingFileView;
	
	public UploadTrainingFileModel(UploadTrainingFileView uploadTrainingFileView) {
		super();
		mUploadTrainingFileView = uploadTrainingFileView;
	}

	/**
	 * Returns without any callback on an empty token or path, a missing file or an empty encoding,
	 * so the view is never told why nothing was sent.
	 */
	public void uploadTrainingFile(
			String accessToken, 
			String athleteId, 
			String filePath,
			String exerciseName,
			String date
			) {
		if(StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(filePath)){
			LogUtil.e("====TrainingPeaks==其中一个为空==========accessToken=" + accessToken + "   filePath=" + filePath);
			return;
		}
		
		// Taken once and used for both start and end time, so the start and end of the workout are
		// equal.
		String currentTime = DateTimeUtil.getCurrentTimeWidthT();
		LogUtil.e("--------TrainingPeaks 上传文件------------currentTime=" + currentTime);

		File file = new File(filePath);
		if (!file.exists()) { // 文件不存在
			return ;
		}
		String dataBase64 = FileUtil.fileToBase64(file);
		if (StringUtils.isEmpty(dataBase64)) {
			LogUtil.e("--------TrainingPeaks 上传文件------dataBase64为空，不上传------");
			return ;
		}
		// The file name becomes the external id and the workout type is fixed to bike.
		// exerciseName goes in as the description and date as the title.
		uploadTrainingPeaksFile(accessToken, athleteId, file.getName(), dataBase64, exerciseName, date, 
				"bike", currentTime, currentTime);
	}

	private void uploadTrainingPeaksFile(
			String accessToken,
			String athleteId, 
			String externalId,
			String fileBases64, 
			String description,
			String title, 
			String workoutType, 
			String startTime,
			String endTime
			) {
		
		RetrofitClient.getInstance()
				.createApiService(accessToken, "https://oauth.sandbox.trainingpeaks.com/")
				.uploadTrainingPeaksFile(
						athleteId,
						externalId,
						fileBases64,
						description,
						title,
						workoutType,
						startTime,
						endTime
						)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(String todayUploadResultBean) {
						// The raw response string is passed to the view unparsed.
						if(mUploadTrainingFileView!=null){
							mUploadTrainingFileView.uploadTrainingPeaksFileResult(todayUploadResultBean);
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						if(mUploadTrainingFileView!=null){
							mUploadTrainingFileView.onError();
						}
					}

					@Override
					public void onComplete() {
						// Called only after a successful response; a failed request goes to
						// onError instead.
						if(mUploadTrainingFileView!=null){
							mUploadTrainingFileView.onCompleted();
						}
					}
				});
	}

	/**
	 * 查询上传文件状态
	 * @param accessToken
	 * @param urlPath
	 */
	public void checkUploadTrainingFileState(String accessToken, String urlPath) {
		// Errors here are only printed and onComplete does nothing, so the view hears back only
		// when a state bean arrives.
		RetrofitClient.getInstance()
				.createApiService(accessToken, "https://oauth.sandbox.trainingpeaks.com/")
				.checkUploadTrainingFileState(urlPath)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<TrainingUploadStateBean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(TrainingUploadStateBean todayUploadResultBean) {
						if(mUploadTrainingFileView!=null){
							mUploadTrainingFileView.checkUploadTrainingFileStateResult(todayUploadResultBean);
						}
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
