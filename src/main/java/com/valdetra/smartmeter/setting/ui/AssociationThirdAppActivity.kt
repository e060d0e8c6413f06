/*
 * Sends the user to each service's sign-in page and later takes the redirect back to trade its
 * code for tokens. Every tap and every redirect ends in one of the three token models, built with
 * this activity as their view. The models report back through the overrides below, which store or
 * clear tokens and end the loading spinner. authorize must run before onRedirect, because it
 * stores the random state in this activity's preferences, and onRedirect compares against that
 * state and then removes it. Whether a row counts as linked is always read from DemoCache, both
 * for the click handlers and for the tick and arrow icons.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.data.util.SaveTokenInfoUtils
import com.valdetra.smartmeter.okhttp.bean.StravaTokenBean
import com.valdetra.smartmeter.okhttp.bean.TodayTokenBean
import com.valdetra.smartmeter.okhttp.bean.TrainingTokenBean
import com.valdetra.smartmeter.okhttp.bean.deauthorizeStravaResult
import com.valdetra.smartmeter.okhttp.impl.RequestStravaToken
import com.valdetra.smartmeter.okhttp.impl.RequestTodayTokenView
import com.valdetra.smartmeter.okhttp.impl.RequestTrainingTokenView
import com.valdetra.smartmeter.okhttp.model.RequestStravaTokenModel
import com.valdetra.smartmeter.okhttp.model.RequestTodayTokenModel
import com.valdetra.smartmeter.okhttp.model.RequestTrainingTokenModel
import com.valdetra.smartmeter.preference.PreferencesToken
import com.valdetra.smartmeter.utils.StringUtils
import java.util.UUID

/**
 * Links and unlinks Strava, TrainingPeaks and Today's Plan. A tap on an unlinked row opens the
 * service's sign-in page in the browser; the page sends the user back here (REDIRECT_URI plus the
 * row's name, declared in the manifest) with a code, which the token models trade for tokens. A
 * tap on a linked row unlinks it once confirmed. The switch turns the upload after each ride on.
 */
class AssociationThirdAppActivity : BaseActivity(), RequestStravaToken, RequestTrainingTokenView, RequestTodayTokenView {

    /**
     * Each model calls back into the matching Request…View methods of this activity, so a
     * request's result lands in the overrides further down.
     */
    private val mRequestStravaTokenModel = RequestStravaTokenModel(this)
    private val mRequestTrainingTokenModel = RequestTrainingTokenModel(this)
    private val mRequestTodayTokenModel = RequestTodayTokenModel(this)

    override fun contentViewId(): Int {
        return R.layout.activity_association_third_app
    }

    /**
     * Each row decides at click time, from DemoCache, whether to start a sign-in or to offer an
     * unlink, so one tap after linking already leads to the unlink dialog.
     */
    override fun initView() {
        setTitleName(getString(R.string.association_third_app))
        findViewById<View>(R.id.layout_third_strava)!!.setOnClickListener {
            if (!DemoCache.isHadTravaToken()) {
                authorize(STRAVA, STRAVA_AUTHORIZE, RequestStravaTokenModel.clientId)
            } else {
                // Only Strava's unlink goes to the server, so only it shows the spinner; the
                // loading ends in onDeauthorizeStravaComplete or onRequestStravaError.
                confirmUnlink(R.string.deauthorize_strava_tip) {
                    showLoading()
                    mRequestStravaTokenModel.deauthorizeStrava(DemoCache.travaToken)
                }
            }
        }
        findViewById<View>(R.id.layout_third_trainingpeaks)!!.setOnClickListener {
            if (!DemoCache.isHadTrainingPeaksToken()) {
                authorize(TRAINING_PEAKS, TRAINING_PEAKS_AUTHORIZE, RequestTrainingTokenModel.clientId)
            } else {
                // TrainingPeaks is unlinked by clearing its stored token only; no request is sent.
                confirmUnlink(R.string.deauthorize_trainingpeaks_tip) { PreferencesToken.clearTrainingPeakTokenData() }
            }
        }
        findViewById<View>(R.id.layout_third_todayplan)!!.setOnClickListener {
            if (!DemoCache.isHadTodayPlanToken()) {
                authorize(TODAY_PLAN, TODAY_PLAN_AUTHORIZE, RequestTodayTokenModel.clientId)
            } else {
                confirmUnlink(R.string.deauthorize_todayplan_tip) { PreferencesToken.clearTodayPlanData() }
            }
        }
        val switchUpload = findViewById<CompoundButton>(R.id.switch_upload_third)!!
        // The saved value is set before the listener is attached, so this first setting does not
        // write the preference back.
        switchUpload.isChecked = PreferencesToken.isAutomamticUpload()
        switchUpload.setOnCheckedChangeListener { _, isChecked -> PreferencesToken.saveAutomaticUpload(isChecked) }
        showLinkState()
        // This covers a cold start by the redirect itself; a redirect to a screen that already
        // exists arrives through onNewIntent.
        onRedirect(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onRedirect(intent)
    }

    private fun authorize(service: String, authorizeUrl: String, clientId: String) {
        // A new random state for each sign-in, kept until the page sends it back.
        val state = UUID.randomUUID().toString()
        // This is kept in the activity's own preferences, so it is still there when the browser
        // sends the user back.
        getPreferences(MODE_PRIVATE).edit().putString(STATE, state).apply()
        val uri = Uri.parse(authorizeUrl).buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", REDIRECT_URI + service)
            .appendQueryParameter("state", state)
            .build()
        // ACTION_VIEW on an https URI is handled by the browser, not by this app.
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * The sign-in page's redirect: its last path segment names the service, and its code is
     * missing when the user declined. A redirect without the state of this app's own sign-in is
     * not taken.
     */
    private fun onRedirect(intent: Intent?) {
        val uri = intent?.data ?: return
        // The intent's data is cleared, so the same redirect cannot be handled a second time if
        // this intent is seen again.
        intent.data = null
        val code = uri.getQueryParameter("code")
        val state = getPreferences(MODE_PRIVATE).getString(STATE, null)
        // Three cases are dropped: a declined sign-in (empty code), no sign-in waiting (no stored
        // state), or a state that differs from the one stored. In the last case the stored state
        // stays, so the genuine redirect can still match.
        if (StringUtils.isEmpty(code) || state == null || state != uri.getQueryParameter("state")) return
        // The state is removed before the exchange, so each state can link at most one code.
        getPreferences(MODE_PRIVATE).edit().remove(STATE).apply()
        when (uri.lastPathSegment) {
            STRAVA -> mRequestStravaTokenModel.requestStravaToken(code)
            TRAINING_PEAKS -> {
                // This model reads the redirect address from its companion field. It must equal
                // the redirect_uri sent by authorize, because OAuth 2 refuses a code exchange
                // whose redirect_uri differs.
                RequestTrainingTokenModel.redirectUri = REDIRECT_URI + TRAINING_PEAKS
                mRequestTrainingTokenModel.requestTrainingPeaksToken(code)
            }
            TODAY_PLAN -> {
                RequestTodayTokenModel.redirectUri = REDIRECT_URI + TODAY_PLAN
                mRequestTodayTokenModel.requestTodayToken(code)
            }
            else -> return
        }
        // The spinner is shown only once a request has started, because an unknown segment returns
        // before this line.
        showLoading()
    }

    /**
     * After confirmation, unlink runs first and then the cache is reset and the icons are redrawn.
     * For Strava the server call is still under way at this point, and onRequestComplete redraws
     * again when it ends.
     */
    private fun confirmUnlink(tip: Int, unlink: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(tip)
            .setPositiveButton(R.string.deauthorize) { _, _ ->
                unlink()
                DemoCache.resetAccessTokenNull()
                showLinkState()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showLinkState() {
        showLinkState(R.id.img_third_strava_right, R.id.img_third_strava_arrow, DemoCache.isHadTravaToken())
        showLinkState(R.id.img_third_trainingpeaks_right, R.id.img_third_trainingpeaks_arrow, DemoCache.isHadTrainingPeaksToken())
        showLinkState(R.id.img_third_todayplan_right, R.id.img_third_todayplan_arrow, DemoCache.isHadTodayPlanToken())
    }

    /**
     * Exactly one of the two views shows: the tick when linked, the arrow when not.
     */
    private fun showLinkState(rightId: Int, arrowId: Int, linked: Boolean) {
        findViewById<View>(rightId)!!.visibility = if (linked) View.VISIBLE else View.GONE
        findViewById<View>(arrowId)!!.visibility = if (linked) View.GONE else View.VISIBLE
    }

    /**
     * The token is only stored here; the icons follow from the next showLinkState.
     */
    override fun requestTokenResult(stravaTokenBean: StravaTokenBean) {
        SaveTokenInfoUtils.saveStravaPreferenceToken(stravaTokenBean)
    }

    override fun onRequestStravaError(errorType: Int) {
        // A token the service no longer knows is dropped here all the same.
        if (errorType == RequestStravaTokenModel.Error_Deauthorize) {
            PreferencesToken.clearStravaTokeData()
            DemoCache.resetAccessTokenNull()
        }
        // Every Strava error, whether a rejected token or another failure, ends the spinner and
        // redraws the rows.
        onRequestComplete()
    }

    override fun onRequestComplete() {
        hideLoading()
        showLinkState()
    }

    /**
     * Runs when the server has accepted the Strava deauthorization; only then are the local token
     * and cache dropped.
     */
    override fun deauthorizeStrava(result: deauthorizeStravaResult) {
        PreferencesToken.clearStravaTokeData()
        DemoCache.resetAccessTokenNull()
    }

    override fun onDeauthorizeStravaComplete() {
        onRequestComplete()
    }

    override fun requestTrainingPeaksTokenResult(trainingTokenBean: TrainingTokenBean) {
        SaveTokenInfoUtils.saveTrainingPeaksPreferenceToken(trainingTokenBean)
    }

    /**
     * This clears the same stored data as the TrainingPeaks unlink in initView.
     */
    override fun deauthorizeTrainingPeak(result: deauthorizeStravaResult) {
        PreferencesToken.clearTrainingPeakTokenData()
        DemoCache.resetAccessTokenNull()
    }

    /**
     * This error path is shared by TrainingPeaks and Today's Plan and ends the same way as a
     * completed request.
     */
    override fun onError() {
        onRequestComplete()
    }

    /**
     * The spinner is already showing from onRedirect, so nothing is done here.
     */
    override fun onRequestTodayTokenStart() {
    }

    override fun onRequestTodayToken(toadyTokenBean: TodayTokenBean) {
        SaveTokenInfoUtils.saveTodayPlanPreferenceToken(toadyTokenBean)
    }

    /**
     * A refreshed Today's Plan token replaces the stored one through the same save used for a new
     * token.
     */
    override fun onRefreshTodayToken(toadyTokenBean: TodayTokenBean) {
        SaveTokenInfoUtils.saveTodayPlanPreferenceToken(toadyTokenBean)
    }

    companion object {
        /** The address the sign-in pages send the user back to, plus STRAVA and the like. */
        const val REDIRECT_URI = "smartmeter://oauth/"
        /**
         * These three names are both appended to REDIRECT_URI and matched against the redirect's
         * last path segment in onRedirect.
         */
        const val STRAVA = "strava"
        const val TRAINING_PEAKS = "trainingpeaks"
        const val TODAY_PLAN = "todayplan"
        /**
         * This is the preference key under which authorize keeps the pending state.
         */
        private const val STATE = "state"
        /**
         * The scope is fixed in the URL, and authorize appends client_id, response_type,
         * redirect_uri and state to it.
         */
        const val STRAVA_AUTHORIZE = "https://www.strava.com/oauth/authorize?approval_prompt=auto&scope=activity:write"
        const val TRAINING_PEAKS_AUTHORIZE = "https://oauth.sandbox.trainingpeaks.com/OAuth/Authorize?scope=file:write"
        const val TODAY_PLAN_AUTHORIZE = "https://auth-staging.zone5cloud.com/rest/oauth/authorize"

        fun start(context: Context) {
            context.startActivity(Intent(context, AssociationThirdAppActivity::class.java))
        }
    }
}
