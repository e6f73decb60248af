/*
 * Robolectric tests for SplashActivity started from the package's launcher intent. The first test
 * checks that, with the app's own update check, the splash hands over to LandingActivity and
 * finishes. The second test injects Play Core's FakeAppUpdateManager through Koin and walks
 * through: no update, the immediate update flow with request code 1001, the update-needed dialog
 * and its buttons, and resuming an update in progress. Started activities are read from the
 * application shadow's queue, where each nextStartedActivity call consumes one entry.
 */
package com.evtero.connect.ui.splash

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import com.evtero.connect.AppRule
import com.evtero.connect.idleUntil
import com.evtero.connect.ui.landing.LandingActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule val app = AppRule()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The manifest's launch intent, so the splash starts as it would from the home screen. The !!
     * fails if the package has no launcher activity.
     */
    private val launcher get() = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

    /**
     * Robolectric's setup() drives the new activity through create, start, postCreate, resume and
     * visible.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()

    /** The real update check fails without the Play Store, so the start goes to Landing. */
    @Test
    fun startGoesToLanding() {
        val splash = splash().get()
        // Peeking does not consume the started intent, so the next line can still read it.
        assertTrue(idleUntil { shadowOf(context).peekNextStartedActivity() != null })
        assertEquals(LandingActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    /** No update: Landing. An immediate update starts the flow (resumed in onResume); cancelled or failed: the dialog. */
    @Test
    fun updateCheckAndUpdateNeededDialog() {
        val flows = mutableListOf<Pair<Int, Int>>()
        // Records the (type, request code) of every flow start while keeping the fake's own
        // behaviour.
        val fake = object : FakeAppUpdateManager(context) {
            override fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, code: Int) =
                super.startUpdateFlowForResult(info, type, activity, code).also { flows += type to code }
        }
        // override = true replaces the app's AppUpdateManager binding for the rest of this test.
        loadKoinModules(module(override = true) { single<AppUpdateManager> { fake } })
        // A fresh fake reports no update, so this splash goes to Landing.
        val none = splash().get()
        assertTrue(idleUntil { none.isFinishing })
        assertEquals(LandingActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)

        fake.setUpdateAvailable(2)
        val controller = splash()
        // Uses the first activity that sees the update. Its controller is kept for the resume
        // check at the end.
        assertTrue(idleUntil { fake.isImmediateFlowVisible })
        assertEquals(listOf(AppUpdateType.IMMEDIATE to 1001), flows)
        // While the update flow is pending, Landing is not started.
        assertNull(shadowOf(context).nextStartedActivity)
        // An OK result from the update flow shows no dialog.
        shadowOf(controller.get()).callOnActivityResult(1001, Activity.RESULT_OK, null)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Update opens the store page: its market URI, or else its https page
        val store = "https://play.google.com/store/apps/details?id=com.evtero.connect"
        // Registers a browser that handles https VIEW intents, so the https fallback has somewhere
        // to go.
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(context.packageManager).addActivityIfNotPresent(browser)
        shadowOf(context.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        for ((result, market, uri) in listOf(
            Triple(Activity.RESULT_CANCELED, true, "market://details?id=com.evtero.connect"),
            Triple(1, false, store))) {
            // With checkActivities on, starting an intent that nothing resolves throws. The market
            // URI has no handler here, so the second pass falls back to the https page. With it
            // off, any intent counts as started, so the first pass keeps the market URI.
            shadowOf(context).checkActivities(!market)
            val activity = splash().get()
            // The first pass passes RESULT_CANCELED, the second another result code. Both lead to
            // the dialog.
            shadowOf(activity).callOnActivityResult(1001, result, null)
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(idleUntil { activity.isFinishing })
            assertEquals(uri, shadowOf(context).nextStartedActivity.dataString)
        }
        // Restored so that later starts need no resolvable handler.
        shadowOf(context).checkActivities(false)

        // Close and cancel finish
        val close = splash().get()
        // The negative button and cancelling the dialog both finish the splash.
        shadowOf(close).callOnActivityResult(1001, Activity.RESULT_CANCELED, null)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(idleUntil { close.isFinishing })
        val cancel = splash().get()
        shadowOf(cancel).callOnActivityResult(1001, 1, null)
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        assertTrue(idleUntil { cancel.isFinishing })

        // An update in progress is resumed
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        // Cleared so that only the flow started on resume is counted.
        flows.clear()
        // The first splash is paused and resumed; its onResume finds the accepted, downloading
        // update and starts the immediate flow again.
        controller.pause().resume()
        assertTrue(idleUntil { flows == listOf(AppUpdateType.IMMEDIATE to 1001) })
    }
}
