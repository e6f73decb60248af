/*
 * Drives the landing activity under Robolectric through its onboarding screens (welcome, name,
 * permissions, terms and ready). After each click it checks which destination is current, what
 * text the screen shows and which intents leave the app. Each test builds the activity from a link
 * code, and the welcome helper gets past the first screen by typing a name and pressing Next.
 * Permission prompts are answered by answer, which grants through the shadow application and then
 * sends the result back through the activity's own result dispatch, so the screens get the same
 * callback they would get after a real system dialog. Tests that should skip the permissions
 * screen grant camera and microphone before the activity is built.
 */
package com.evtero.connect.ui.landing

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evtero.connect.AppRule
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.idleUntil
import com.evtero.connect.ui.session.SessionActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class LandingFlowTest {
    @get:Rule val app = AppRule()
    /**
     * The Robolectric application: permissions are granted on it and the intents that leave the
     * app are read from it.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** Welcome with a link's session; types a name and presses Next. */
    private fun welcome(code: String = "HARBOR24") = landing(link(code)).also {
        val activity = it.get()
        // Fails at once if the link did not open on welcome, so later failures can't be blamed on
        // a wrong start screen.
        assertTrue(activity.at(R.id.welcomeFragment))
        activity.find<EditText>(R.id.input_edit_text).setText("Ana")
        activity.find<View>(R.id.next_button).performClick()
    }

    /** Answers the last permission request as the system does, through the activity's result dispatch. */
    private fun LandingActivity.answer(granted: Boolean) {
        val request = shadowOf(this).lastRequestedPermission
        val names = request.requestedPermissions
        // Granting on the application before the result is delivered means later permission checks
        // agree with the answer. A denial leaves the permission state as it was.
        if (granted) shadowOf(context).grantPermissions(*names)
        // One result per requested name, all the same. For example, the location request carries
        // two names, so it gets two entries.
        val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Activity treats a result whose who string has this prefix as a permission answer and
        // reads the names and results from these two extras, so the registered callback runs just
        // as it does on a device.
        shadowOf(this).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    /** Welcome, Permissions, Terms, Ready; back re-locks portrait; turning the phone opens the session. */
    @Test
    fun walkFromWelcomeToSession() {
        val controller = landing(link("HARBOR24"))
        val activity = controller.get()
        assertTrue(activity.at(R.id.welcomeFragment))
        assertTrue(activity.text(R.id.info_text).contains("Harbour Lights Live"))
        // Next stays disabled until a name has been typed.
        assertFalse(activity.find<View>(R.id.next_button).isEnabled)
        activity.find<EditText>(R.id.input_edit_text).setText("Ana")
        activity.find<View>(R.id.next_button).performClick()

        assertTrue(activity.at(R.id.permissionsFragment))
        assertTrue(activity.text(R.id.intro_text).startsWith("Ana"))
        // Next stays hidden until both camera and microphone are on. The check at the top of each
        // pass shows it is still hidden after the first switch alone.
        for (switch in listOf(R.id.camera_switch, R.id.microphone_switch)) {
            assertEquals(View.GONE, activity.find<View>(R.id.next_button).visibility)
            activity.find<View>(switch).performClick()
            activity.answer(granted = true)
            assertTrue(activity.find<CompoundButton>(switch).isChecked)
        }
        assertEquals(View.VISIBLE, activity.find<View>(R.id.next_button).visibility)
        activity.find<View>(R.id.next_button).performClick()

        assertTrue(activity.at(R.id.termsFragment))
        assertTrue(activity.text(R.id.info_text).contains("terms and conditions"))
        activity.find<View>(R.id.next_button).performClick()

        assertTrue(activity.at(R.id.readyFragment))
        assertEquals("Harbour Lights Live", activity.text(R.id.event_name_text))
        assertTrue(activity.text(R.id.get_ready_text).contains("Ana"))
        assertTrue(activity.text(R.id.turn_device_text).contains("landscape"))
        // On Ready the portrait lock is lifted, which lets a turn of the phone be seen; going back
        // to Terms restores portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        activity.find<View>(R.id.back_button).performClick()
        assertTrue(activity.at(R.id.termsFragment))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // Going to Ready a second time checks that the back trip left the flow usable.
        activity.find<View>(R.id.next_button).performClick()
        assertTrue(activity.at(R.id.readyFragment))

        // The landscape qualifier together with a configuration change plays the part of turning
        // the phone; the activity then starts the session screen and finishes.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(context.resources.configuration)
        val session = shadowOf(context).nextStartedActivity
        assertEquals(SessionActivity::class.java.name, session.component?.className)
        // The session screen receives the event name inside the parcelled session's xtream team,
        // plus the typed user name as a separate extra.
        assertEquals("Harbour Lights Live", session.getParcelableExtra<XtreamSession>("ARGS_SESSION")?.xtream?.team)
        assertEquals("Ana", session.getStringExtra("ARGS_USER_NAME"))
        assertTrue(controller.get().isFinishing)
    }

    /** Welcome: Next needs a name; with overlays allowed Done leads to Name; granted permissions pass on to Terms. */
    @Test
    fun overlayNameAndGrantedPermissions() {
        // Overlay permission is what sends Done on the name field to the name screen.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(context).grantPermissions(CAMERA, RECORD_AUDIO)
        val activity = landing(link("HARBOR24")).get()
        assertTrue(activity.at(R.id.welcomeFragment))
        val name = activity.find<EditText>(R.id.input_edit_text)
        // Done with no text keeps welcome. The check reads the destination id straight from the
        // nav controller.
        name.done()
        assertEquals(R.id.welcomeFragment, activity.host.navController.currentDestination?.id)
        name.setText("Bo")
        name.done()

        assertTrue(activity.at(R.id.nameFragment))
        assertEquals("Bo", activity.text(R.id.name_text))
        assertTrue(activity.text(R.id.intro_text).contains("Evtero Connect"))
        // Back from Name returns to Welcome, and Next then takes the same route as Done did.
        activity.find<View>(R.id.back_button).performClick()
        assertTrue(activity.at(R.id.welcomeFragment))
        activity.find<View>(R.id.next_button).performClick()
        assertTrue(activity.at(R.id.nameFragment))
        // With camera and microphone already granted, Name's Next skips permissions and goes to
        // terms.
        activity.find<View>(R.id.next_button).performClick()
        assertTrue(activity.at(R.id.termsFragment))
    }

    /** Permissions: location asks for both, refusals clear the switch, without rationale the settings dialog. */
    @Test
    fun refusedPermissionsOfferSettings() {
        val activity = welcome().get()
        assertTrue(activity.at(R.id.permissionsFragment))
        activity.find<View>(R.id.location_switch).performClick()
        // The location switch asks for coarse and fine together, in this order, as one request.
        assertArrayEquals(arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        activity.answer(granted = true)
        assertTrue(activity.find<CompoundButton>(R.id.location_switch).isChecked)

        // When a rationale can be shown, a refusal only clears the switch and no settings dialog
        // appears.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        activity.find<View>(R.id.microphone_switch).performClick()
        activity.answer(granted = false)
        assertFalse(activity.find<CompoundButton>(R.id.microphone_switch).isChecked)
        // Only a showing AlertDialog counts, because the latest dialog may be of another kind or
        // already closed.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing)

        // Camera has no rationale set, so its refusal brings up the dialog that offers the
        // settings.
        activity.find<View>(R.id.camera_switch).performClick()
        activity.answer(granted = false)
        assertFalse(activity.find<CompoundButton>(R.id.camera_switch).isChecked)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Emptying the queue of started activities first makes sure the next one read is the
        // settings intent.
        shadowOf(context).clearNextStartedActivities()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The start is not immediate, so the test idles until an activity shows up in the queue.
        assertTrue(idleUntil { shadowOf(context).peekNextStartedActivity() != null })
        val settings = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.evtero.connect", settings.dataString)

        // Granted in the settings: the switches follow and Next shows
        shadowOf(context).grantPermissions(CAMERA, RECORD_AUDIO)
        // Returning from the settings screen with a result makes the screen read the permissions
        // again.
        shadowOf(activity).receiveResult(settings, 0, null)
        assertTrue(activity.find<CompoundButton>(R.id.camera_switch).isChecked)
        assertTrue(activity.find<CompoundButton>(R.id.microphone_switch).isChecked)
        assertEquals(View.VISIBLE, activity.find<View>(R.id.next_button).visibility)
    }

    /** Terms: legal and privacy links open in a Custom Tab when one binds, else in the browser; PDFs via the viewer. */
    @Test
    fun termsLinksOpenInCustomTabOrBrowser() {
        // Granting both before the activity exists makes welcome lead straight to Terms.
        shadowOf(context).grantPermissions(CAMERA, RECORD_AUDIO)
        val activity = welcome("FORUM365").get()
        assertTrue(activity.at(R.id.termsFragment))
        val info = activity.find<TextView>(R.id.info_text)
        // The first two clickable spans in text order are taken as the legal link and then the
        // privacy link.
        val (legal, privacy) = (info.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }

        // While a Custom Tabs service can bind, the link opens as a Custom Tab intent, which
        // carries the session extra and the no-history flag.
        legal.onClick(info)
        val tab = shadowOf(context).nextStartedActivity
        assertEquals("https://legal.service-one.example/forum/legal.html", tab.dataString)
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
        assertTrue(tab.flags and Intent.FLAG_ACTIVITY_NO_HISTORY != 0)

        // Making the Custom Tabs service unbindable forces the fallback: a plain view intent to
        // the browser without the session extra.
        shadowOf(context).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        privacy.onClick(info)
        val browser = shadowOf(context).nextStartedActivity
        // A PDF address is not opened directly; it is wrapped as the url parameter of an embedded
        // document viewer address.
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://legal.service-one.example/forum/privacy.pdf", browser.dataString)
        assertFalse(browser.hasExtra("android.support.customtabs.extra.SESSION"))
        assertEquals(Intent.ACTION_VIEW, browser.action)
    }
}
