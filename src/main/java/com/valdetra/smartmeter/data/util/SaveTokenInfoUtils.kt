/*
 * Stores token responses from Strava, Training Peaks and Today's Plan into PreferencesToken. Each
 * save first calls DemoCache.resetAccessTokenNull. The last method reports whether neither a
 * Strava nor a Training Peaks access token is stored.
 */
package com.valdetra.smartmeter.data.util

import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean
import com.valdetra.smartmeter.okhttp.bean.TodayTokenBean
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean
import com.valdetra.smartmeter.preference.PreferencesToken
import com.valdetra.smartmeter.utils.StringUtils

class SaveTokenInfoUtils {
    companion object {
        /**Strava的token信息本地保存*/
        fun saveStravaPreferenceToken(stravaTokenBean: StravaTokenBean) {
            //重置token
            DemoCache.resetAccessTokenNull()
            // The token type is written only when present, so an empty value leaves any earlier
            // stored type in place.
            if (!StringUtils.isEmpty(stravaTokenBean.token_type)) {
                PreferencesToken.saveTokenType(stravaTokenBean.token_type)
            }
            PreferencesToken.saveAccessToken(stravaTokenBean.access_token)
            PreferencesToken.saveRefreshToken(stravaTokenBean.refresh_token)
            // Strava's expires_at and expires_in are both copied from the response as given.
            PreferencesToken.saveExpiresAt(stravaTokenBean.expires_at)
            PreferencesToken.saveExpiresIn(stravaTokenBean.expires_in)
        }

        /**Training Peaks的token信息本地保存*/
        fun saveTrainingPeaksPreferenceToken(trainingTokenBean: TrainingTokenBean) {
            //重置token
            DemoCache.resetAccessTokenNull()
            if (!StringUtils.isEmpty(trainingTokenBean.token_type)) {
                PreferencesToken.saveTPTokenType(trainingTokenBean.token_type)
            }
            PreferencesToken.saveTPAccessToken(trainingTokenBean.access_token)
            PreferencesToken.saveTPRefreshToken(trainingTokenBean.refresh_token)
            // Training Peaks gets the moment of saving, in epoch seconds, as its expires-at, not a
            // value from the response.
            PreferencesToken.saveTPExpiresAt(System.currentTimeMillis() / 1000)
            PreferencesToken.saveTPExpiresIn(trainingTokenBean.expires_in)
        }

        /**Today's Plan的token信息本地保存*/
        fun saveTodayPlanPreferenceToken(todayTokenBean: TodayTokenBean) {
            // Today's Plan stores no token type or expires-at, only the access token, refresh
            // token and expires_in.
            DemoCache.resetAccessTokenNull()
            PreferencesToken.saveTodayPlanAccessToken(todayTokenBean.access_token)
            PreferencesToken.saveTodayPlanRefreshToken(todayTokenBean.refresh_token)
            PreferencesToken.saveTodayPlanExpiresIn(todayTokenBean.expires_in)
        }

        /**没有授权登录过*/
        fun isNoPlatformAuthorize(): Boolean {
            // Only the Strava and Training Peaks access tokens are checked, so a stored Today's
            // Plan token on its own still gives true.
            return StringUtils.isEmpty(PreferencesToken.getAccessToken()) &&
                    StringUtils.isEmpty(PreferencesToken.getTPAccessToken())
        }
    }
}
