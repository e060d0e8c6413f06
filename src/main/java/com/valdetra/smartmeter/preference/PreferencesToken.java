/*
 * Stores access tokens, refresh tokens and expiry values for three external services, told apart
 * by key suffix, plus an automatic upload flag, in a SharedPreferences file named by Key_Prefer.
 * The methods take no Context and always use the app context held by DemoCache, so that context
 * must be set before any call. Strings default to null, longs to 0 and the flag to false. The
 * per-service clear methods reset keys one write at a time, while clearAllData wipes the whole
 * file in one commit.
 */
package com.valdetra.smartmeter.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdetra.smartmeter.DemoCache;

public class PreferencesToken {

    /**
     * Separate file from the other preference classes, so clearAllData only affects token data.
     */
    private static final String Key_Prefer = "SmartMeterToken";

    /**
     * Has no service suffix, but clearStravaTokeData clears it along with the _Strava keys.
     */
    private static final String Key_token_type = "token_type";
    private static final String KEY_ACCESS_TOKEN = "access_token_Strava";
    private static final String KEY_REFRESH_TOKEN = "refresh_token_Strava";
    private static final String Key_Expires_in = "expires_in_Strava";
    private static final String Key_Expires_At = "expires_at_Strava";
    /**
     * This middle set has no token type or expires-at entry, only access token, refresh token and
     * expires-in.
     */
    private static final String Key_TodayPlan_ACCESS_TOKEN = "access_token_TodayPlan";
    private static final String Key_TodayPlan_REFRESH_TOKEN  = "refresh_token_TodayPlan";
    private static final String Key_TodayPlan_Expires_in = "expires_in_TodayPlan";

    private static final String Key_TrainingPeaks_token_type = "token_type_Training";
    private static final String Key_TrainingPeaks_ACCESS_TOKEN = "access_token_Training";
    private static final String Key_TrainingPeaks_REFRESH_TOKEN  = "refresh_token_Training";
    private static final String Key_TrainingPeaks_Expires_in = "expires_in_Training";
    private static final String Key_TrainingPeaks_Expires_At = "expires_at_Training";

    private static final String Key_Automatic_Upload = "Automatic_upload";

    public static void saveTokenType(String tokentype){
        saveString(Key_token_type,tokentype);
    }
    public static String getTokenType(){
        return getString(Key_token_type);
    }

    public static void saveAccessToken(String accessToken){
        saveString(KEY_ACCESS_TOKEN,accessToken);
    }
    public static String getAccessToken(){
        return getString(KEY_ACCESS_TOKEN);
    }

    public static void saveRefreshToken(String refreshToken){
        saveString(KEY_REFRESH_TOKEN,refreshToken);
    }
    public static String getRefreshToken(){
        return getString(KEY_REFRESH_TOKEN);
    }

    public static void saveExpiresIn(long expiresin){
        saveLong(Key_Expires_in,expiresin);
    }
    /**
     * Reads 0 both when never saved and after clearStravaTokeData, so a zero cannot tell these two
     * cases apart.
     */
    public static long getExPiresIn(){
        return getLong(Key_Expires_in);
    }

    public static void saveExpiresAt(long expiresAt){
        saveLong(Key_Expires_At,expiresAt);
    }
    public static long getExPiresAt(){
        return getLong(Key_Expires_At);
    }

    public static void saveTodayPlanAccessToken(String accessToken){
        saveString(Key_TodayPlan_ACCESS_TOKEN,accessToken);
    }
    public static String getTodayPlanAccessToken(){
        return getString(Key_TodayPlan_ACCESS_TOKEN);
    }

    public static void saveTodayPlanRefreshToken(String refreshToken){
        saveString(Key_TodayPlan_REFRESH_TOKEN,refreshToken);
    }
    public static String getTodayPlanRefreshToken(){
        return getString(Key_TodayPlan_REFRESH_TOKEN);
    }

    public static void saveTodayPlanExpiresIn(long expiresin){
        saveLong(Key_TodayPlan_Expires_in,expiresin);
    }
    public static long getTodayPlanExPiresIn(){
        return getLong(Key_TodayPlan_Expires_in);
    }

    public static void saveTPTokenType(String tokentype){
        saveString(Key_TrainingPeaks_token_type,tokentype);
    }
    public static String getTPTokenType(){
        return getString(Key_TrainingPeaks_token_type);
    }

    public static void saveTPAccessToken(String accessToken){
        saveString(Key_TrainingPeaks_ACCESS_TOKEN,accessToken);
    }
    public static String getTPAccessToken(){
        return getString(Key_TrainingPeaks_ACCESS_TOKEN);
    }
    public static void saveTPRefreshToken(String refreshToken){
        saveString(Key_TrainingPeaks_REFRESH_TOKEN,refreshToken);
    }
    public static String getTPRefreshToken(){
        return getString(Key_TrainingPeaks_REFRESH_TOKEN);
    }

    public static void saveTPExpiresIn(long expiresin){
        saveLong(Key_TrainingPeaks_Expires_in,expiresin);
    }
    public static long getTPExPiresIn(){
        return getLong(Key_TrainingPeaks_Expires_in);
    }
    public static void saveTPExpiresAt(long expiresat){
        saveLong(Key_TrainingPeaks_Expires_At,expiresat);
    }
    public static long getTPExPiresAt(){
        return getLong(Key_TrainingPeaks_Expires_At);
    }

    public static void saveAutomaticUpload(boolean isAutomaticUpload) {
        saveBoolean(Key_Automatic_Upload, isAutomaticUpload);
    }
    /**
     * False until saved; clearAllData resets it, but the per-service clear methods do not.
     */
    public static boolean isAutomamticUpload() {
        return getBoolean(Key_Automatic_Upload );
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void saveLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static boolean getBoolean(String key) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(key, false);
    }

    private static String getString(String key) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(key, null);
    }

    /**
     * Returns a boxed Long that the public getters unbox; because the default is 0 it is never
     * null, so the unboxing cannot fail.
     */
    private static Long getLong(String key) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong(key, 0);
    }

    static SharedPreferences getSharedPreferences() {
        // No null check: DemoCache must already hold a context, or this call throws.
        return DemoCache.Companion.getContext().getSharedPreferences(Key_Prefer, Context.MODE_PRIVATE);
    }

    //登出功能
    //清除Strava的Token数据（退出登录等操作）
    public static void clearStravaTokeData() {
        // Passing null to putString removes the key, so the string getters read null again, and
        // the longs are written as 0, which matches their default. Each call commits separately,
        // giving five writes in all.
        saveTokenType(null);
        saveAccessToken(null);
        saveRefreshToken(null);
        saveExpiresAt(0);
        saveExpiresIn(0);
    }
    public static void clearTodayPlanData() {
        saveTodayPlanAccessToken(null);
        saveTodayPlanRefreshToken(null);
        saveTodayPlanExpiresIn(0);
    }

    public static void clearTrainingPeakTokenData() {
        saveTPTokenType(null);
        saveTPAccessToken(null);
        saveTPRefreshToken(null);
        saveTPExpiresAt(0);
        saveTPExpiresIn(0);
    }
    public static void clearAllData() {
        // Removes every key in this file, including the automatic upload flag, in a single commit.
        getSharedPreferences().edit().clear().commit();
    }
}
