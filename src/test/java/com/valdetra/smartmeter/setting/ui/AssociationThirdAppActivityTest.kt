package com.valdetra.smartmeter.setting.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.okhttp.RetrofitClient
import com.valdetra.smartmeter.preference.PreferencesToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AssociationThirdAppActivityTest {
    private val server = StandInServer()

    @Before
    fun setUp() {
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.start())
        // This resets the shared cache before each test, so tokens left by an earlier test are not
        // seen.
        DemoCache.resetAccessTokenNull()
    }

    @After
    fun tearDown() {
        System.clearProperty(RetrofitClient.SERVER_PROPERTY)
        server.stop()
        // The choreographer is static, so it is unpaused here to keep the pause from leaking into
        // later tests.
        ShadowChoreographer.setPaused(false)
    }

    /** Before the loading spinner shows: it turns forever, so with frames running idling never ends. */
    private fun stopFrames() {
        ShadowChoreographer.setPaused(true)
    }

    /**
     * This polls every 20 ms for up to 5 s and returns silently on timeout, so the assertion that
     * follows reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun linksEachServiceThroughItsSignInPageAndKeepsEachToken() {
        val controller = Robolectric.buildActivity(AssociationThirdAppActivity::class.java).setup()
        val activity = controller.get()
        // Frames are paused before the first row click, because the first redirect shows the
        // spinner.
        stopFrames()
        for ((row, linked) in listOf(R.id.layout_third_strava to R.id.img_third_strava_right,
                R.id.layout_third_trainingpeaks to R.id.img_third_trainingpeaks_right,
                R.id.layout_third_todayplan to R.id.img_third_todayplan_right)) {
            activity.requireViewById<View>(row).performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, page.action)
            // The sign-in page sends the user back to an address the manifest gives this screen.
            val back = Intent(Intent.ACTION_VIEW, Uri.parse(page.data!!.getQueryParameter("redirect_uri") +
                    "?code=granted&state=" + page.data!!.getQueryParameter("state")))
            // Resolving the redirect through the package manager checks that the manifest's intent
            // filter really leads to this screen.
            assertEquals(AssociationThirdAppActivity::class.java.name,
                    activity.packageManager.resolveActivity(back, 0)!!.activityInfo.name)
            // The redirect arrives through onNewIntent, because the screen is already running.
            controller.newIntent(back)
            waitFor { activity.requireViewById<View>(linked).visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, activity.requireViewById<View>(linked).visibility)
        }
        // All three exchanges must have reached the server with the returned code.
        assertEquals(3, server.requests().count { it.param("code") == "granted" })
        val tokens = listOf(PreferencesToken.getAccessToken(), PreferencesToken.getTPAccessToken(),
                PreferencesToken.getTodayPlanAccessToken())
        // The set must hold three tokens, so each service stored its own token, none of them null.
        assertEquals(3, tokens.filterNotNull().toSet().size)

        // The switch starts off in a fresh app, so one click must save automatic upload as on.
        activity.requireViewById<View>(R.id.switch_upload_third).performClick()
        assertTrue(PreferencesToken.isAutomamticUpload())
    }

    @Test
    fun aRedirectWithoutTheStateOfTheAppsOwnSignInLinksNothing() {
        val controller = Robolectric.buildActivity(AssociationThirdAppActivity::class.java).setup()
        val activity = controller.get()
        // The click stores a pending state; without it, onRedirect would drop the redirects even
        // without a state check.
        activity.requireViewById<View>(R.id.layout_third_strava).performClick()
        val page = shadowOf(activity).nextStartedActivity.data!!
        val redirect = page.getQueryParameter("redirect_uri")
        stopFrames()
        // The first redirect has no state and the second a wrong one, so both must stop at the
        // state check.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$redirect?code=foreign")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$redirect?code=foreign&state=other")))
        // The condition should never come true, so this waits the full 5 s before checking.
        waitFor { server.requests().any { it.param("code") == "foreign" } }

        assertTrue(server.requests().none { it.param("code") == "foreign" })
        assertNull(PreferencesToken.getAccessToken())
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.img_third_strava_right).visibility)
    }

    @Test
    fun unlinkingStravaWithdrawsItsToken() {
        // A saved token makes the Strava row count as linked, so the click opens the unlink
        // dialog.
        PreferencesToken.saveAccessToken("linked")
        val activity = Robolectric.buildActivity(AssociationThirdAppActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.layout_third_strava).performClick()
        // Idling lets the dialog show before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        stopFrames()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.requireViewById<View>(R.id.img_third_strava_arrow).visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.img_third_strava_arrow).visibility)
        assertNull(PreferencesToken.getAccessToken())
        // Exactly one deauthorize request must reach the server, sent with the stored token as a
        // Bearer header.
        val withdraw = server.requests().single { it.path == "/oauth/deauthorize" }
        assertEquals("Bearer linked", withdraw.header("Authorization"))
    }
}
