/*
 * Declares, in one interface, the calls the app makes to five servers: the update server,
 * OpenStreetMap reverse geocoding, Strava, TrainingPeaks and Today's Plan. Each method returns a
 * cold RxJava Observable, and RetrofitClient turns it into one HTTP request when it is subscribed.
 * All paths are relative, so the base URL given to RetrofitClient decides which server a call
 * reaches, and a call built against the wrong base URL goes to the wrong host. The Authorization
 * header comes from RetrofitClient's interceptor rather than from these parameters. The OAuth
 * token exchanges are the exception: they send the app's keys as form fields.
 */
package com.valdetra.smartmeter.okhttp;

import com.valdetra.smartmeter.BuildConfig;
import com.valdetra.smartmeter.data.bean.OSMReLocationBean;
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean;
import com.valdetra.smartmeter.okhttp.bean.StravaUploadResultBean;
import com.valdetra.smartmeter.okhttp.bean.TodayTokenBean;
import com.valdetra.smartmeter.okhttp.bean.TodayUploadResultBean;
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean;
import com.valdetra.smartmeter.okhttp.bean.TrainingUploadStateBean;
import com.valdetra.smartmeter.okhttp.bean.deauthorizeStravaResult;
import com.valdetra.smartmeter.ota.bean.UploadBinBean;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The calls of every server the app talks to; each model picks the base URL of its server.
 */
public interface ApiService {

	// Update server: the newest app or firmware for the given versions.
	@GET("upgrade/app")
	Observable<UploadBinBean> requestAppUploadData(@Query("versionCode") String versionCode, @Query("deviceId") String deviceId);

	/**
	 * All five values go as query parameters, and Retrofit leaves out any parameter whose value is
	 * null.
	 */
	@GET("upgrade/firmware")
	Observable<UploadBinBean> requestUploadData(@Query("platForm") String platForm, @Query("unitType") String unitType,
			@Query("hwVersion") String hwVersion, @Query("date") String date, @Query("swVersion") String swVersion);

	// OpenStreetMap reverse geocoding, which asks every client to name itself.
	@Headers("User-Agent: " + BuildConfig.APPLICATION_ID)
	@GET("reverse?format=json")
	Observable<OSMReLocationBean> requestOSMLocation(@Query("lat") Double latitude, @Query("lon") Double longitude);

	// Strava
	@FormUrlEncoded
	@POST("oauth/token")
	Observable<StravaTokenBean> requestStravaToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
			@Field("grant_type") String grantType, @Field("code") String code);

	/**
	 * Uses the same endpoint as requestStravaToken. With grant_type "refresh_token" and the
	 * refresh token in place of the code, it returns a new token pair in the same StravaTokenBean
	 * shape.
	 */
	@FormUrlEncoded
	@POST("oauth/token")
	Observable<StravaTokenBean> refreshStravaToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
			@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

	/**
	 * Takes no parameters, so the only thing that identifies the account is the Authorization
	 * header; the ApiService must therefore be built with the access token.
	 */
	@POST("oauth/deauthorize")
	Observable<deauthorizeStravaResult> deauthorizeStrava();

	/**
	 * The three text parts are RequestBody values that are sent as given, so the caller picks
	 * their content type; the reply's id is what checkUploadStatus polls.
	 */
	@Multipart
	@POST("api/v3/uploads")
	Observable<StravaUploadResultBean> uploadActivity(@Part MultipartBody.Part file, @Part("commit_to_feed") RequestBody commitToFeed,
			@Part("data_type") RequestBody dataType, @Part("activity_type") RequestBody activityType);

	/**
	 * Polls by the upload id from the upload reply, not by the activity id, and answers in the
	 * same shape as uploadActivity.
	 */
	@GET("api/v3/uploads/{id}")
	Observable<StravaUploadResultBean> checkUploadStatus(@Path("id") String id);

	// TrainingPeaks
	@FormUrlEncoded
	@POST("oauth/token")
	Observable<TrainingTokenBean> requestTrainingPeaksToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
			@Field("grant_type") String grantType, @Field("code") String code, @Field("redirect_uri") String redirectUri);

	/**
	 * Sends the ride as Base64 text inside a form field rather than as a multipart file. The reply
	 * is read as raw text because RetrofitClient registers the Scalars converter before Gson.
	 */
	@FormUrlEncoded
	@POST("v3/file")
	Observable<String> uploadTrainingPeaksFile(@Field("AthleteId") String athleteId, @Field("Filename") String fileName,
			@Field("Data") String fileBase64, @Field("Comment") String description, @Field("Title") String title,
			@Field("Type") String workoutType, @Field("StartTime") String startTime, @Field("EndTime") String endTime);

	// urlPath is the address the upload reply points to, relative to the base URL or whole.
	@GET
	Observable<TrainingUploadStateBean> checkUploadTrainingFileState(@Url String urlPath);

	// Today's Plan
	@FormUrlEncoded
	@POST("rest/oauth/access_token")
	Observable<TodayTokenBean> requestTodayToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
			@Field("grant_type") String grantType, @Field("code") String code, @Field("redirect_uri") String redirectUri);

	/**
	 * Sends the file as Base64 text in a form field, together with the athlete id and the caller's
	 * externalId.
	 */
	@FormUrlEncoded
	@POST("rest/files/upload")
	Observable<TodayUploadResultBean> uploadTodayFile(@Field("athleteId") String athleteId, @Field("externalId") String externalId,
			@Field("data") String fileBase64);

	/**
	 * Polls an upload job by its jobId and answers with the same TodayUploadResultBean type as the
	 * upload itself.
	 */
	@GET("rest/files/upload/{jobId}")
	Observable<TodayUploadResultBean> uploadTodayFileState(@Path("jobId") String jobId);
}
