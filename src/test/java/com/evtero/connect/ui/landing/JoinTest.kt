/*
 * Robolectric tests of joining a session from the landing screen by link or by code, plus the
 * session role rule, error mapping and the mock data source. The top-level helpers are visible to
 * every test in the module and start LandingActivity and reach its navigation host, current screen
 * and views. at() waits on the current destination because navigation and session fetches finish
 * over several looper rounds.
 */
package com.evtero.connect.ui.landing

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import arrow.core.Either
import com.evtero.connect.AppRule
import com.evtero.connect.R
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.Mode
import com.evtero.connect.data.repositories.evtero.EvteRoRepository
import com.evtero.connect.di.providers.DataModuleProvider
import com.evtero.connect.idleUntil
import com.evtero.connect.usecases.GetSessionUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.dsl.koinApplication
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * The intent is limited to the app's package, so only the app's own activities can take the link.
 */
internal fun link(code: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://connect.evtero.example/s/$code"))
    .setPackage(RuntimeEnvironment.getApplication().packageName)

/**
 * Returns the controller, so a test can later deliver another intent to the same activity.
 */
internal fun landing(intent: Intent) = Robolectric.buildActivity(LandingActivity::class.java, intent).setup()

/**
 * The cast fails if R.id.nav_host_fragment holds anything but a NavHostFragment.
 */
internal val LandingActivity.host get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
internal fun LandingActivity.at(destination: Int) = idleUntil { host.navController.currentDestination?.id == destination }
/**
 * The most recently added child fragment is taken as the screen on display.
 */
internal val LandingActivity.screen: Fragment get() = host.childFragmentManager.fragments.last()
/**
 * !! fails the test when the screen has no such view.
 */
internal fun <T : View> LandingActivity.find(id: Int): T = screen.requireView().findViewById<T>(id)!!
internal fun LandingActivity.text(id: Int) = find<TextView>(id).text.toString()
/**
 * Sends IME Done as the keyboard would, and what follows is up to the field's listener.
 */
internal fun EditText.done() = onEditorAction(EditorInfo.IME_ACTION_DONE)

@RunWith(RobolectricTestRunner::class)
class JoinTest {
    @get:Rule val app = AppRule()

    /** The dialogs shown so far: the loading dialog first. */
    private fun dialogs() = ShadowDialog.getShownDialogs()

    /** A link (launch and onNewIntent) fetches its session behind the loading dialog and opens Welcome. */
    @Test
    fun joinByLink() {
        // The controller is kept for newIntent below.
        val controller = landing(link("HARBOR24"))
        val activity = controller.get()
        assertTrue(activity.at(R.id.welcomeFragment))
        // Only the loading dialog was ever shown, and it is gone.
        assertFalse(dialogs().single().isShowing)
        assertTrue(activity.text(R.id.info_text).contains("Harbour Lights Live"))

        // A second link to the running activity goes through onNewIntent and must show the other
        // session.
        controller.newIntent(link("FORUM365"))
        assertTrue(idleUntil { activity.at(R.id.welcomeFragment) && activity.text(R.id.info_text).contains("City Forum Q&A") })
        // Back from Welcome returns to Home.
        activity.onBackPressed()
        assertTrue(activity.at(R.id.homeFragment))
    }

    /** A non-collaborator's session shows the error dialog and opens no session. */
    @Test
    fun refusedSessionShowsError() {
        val activity = landing(link("DESK0042")).get()
        // Two dialogs appear: the loading dialog, then the error dialog.
        assertTrue(idleUntil { dialogs().size == 2 })
        assertFalse(dialogs()[0].isShowing)
        val dialog = dialogs()[1] as AlertDialog
        assertEquals(activity.getString(R.string.error_unknown_error), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // Navigation stayed at Home.
        assertEquals(R.id.homeFragment, activity.host.navController.currentDestination?.id)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(idleUntil { !dialog.isShowing })
    }

    /** Home, Next, the code screen (back goes back); Connect and Done act at 6 or more characters only. */
    @Test
    fun joinByCode() {
        // Without a link the activity starts at Home.
        val activity = landing(LandingActivity.createIntent(RuntimeEnvironment.getApplication())).get()
        activity.find<View>(R.id.next_button).performClick()
        assertTrue(activity.at(R.id.inputFragment))
        activity.find<View>(R.id.back_button).performClick()
        assertTrue(activity.at(R.id.homeFragment))
        activity.find<View>(R.id.next_button).performClick()
        assertTrue(activity.at(R.id.inputFragment))

        val code = activity.find<EditText>(R.id.input_edit_text)
        // Five characters is one short of six, so Connect stays disabled and Done starts no fetch,
        // which means no dialog shows.
        code.setText("HARB2")
        assertFalse(activity.find<View>(R.id.connect_button).isEnabled)
        code.done()
        assertTrue(dialogs().isEmpty())
        // Eight characters enable Connect.
        code.setText("HARBOR24")
        assertTrue(activity.find<View>(R.id.connect_button).isEnabled)
        activity.find<View>(R.id.connect_button).performClick()
        assertTrue(activity.at(R.id.welcomeFragment))
        assertTrue(activity.text(R.id.info_text).contains("Harbour Lights Live"))
    }

    /** On a small screen, the code dialog, its 6-character rule, Cancel, and Done with a valid code. */
    @Test
    @Config(qualifiers = "small")
    fun smallScreenEntersCodeInDialog() {
        // The small qualifier makes the code step a dialog instead of the input screen.
        val activity = landing(LandingActivity.createIntent(RuntimeEnvironment.getApplication())).get()
        activity.find<View>(R.id.next_button).performClick()
        assertTrue(activity.at(R.id.inputDialogFragment))
        // Cancel returns to Home.
        activity.find<View>(R.id.dialog_negative).performClick()
        assertTrue(activity.at(R.id.homeFragment))
        activity.find<View>(R.id.next_button).performClick()
        assertTrue(activity.at(R.id.inputDialogFragment))

        val code = activity.find<EditText>(R.id.dialog_edit_text)
        // With five characters, OK stays disabled and Done leaves the dialog open.
        code.setText("FORUM")
        assertFalse(activity.find<View>(R.id.dialog_positive).isEnabled)
        code.done()
        assertEquals(R.id.inputDialogFragment, activity.host.navController.currentDestination?.id)
        // With eight characters, Done now connects.
        code.setText("FORUM365")
        assertTrue(activity.find<View>(R.id.dialog_positive).isEnabled)
        code.done()
        assertTrue(activity.at(R.id.welcomeFragment))
        assertTrue(activity.text(R.id.info_text).contains("City Forum Q&A"))
    }

    /** GetSessionUseCase: only a COLLABORATOR's session passes; others are UNAUTHORIZED, failures pass through. */
    @Test
    fun sessionRoleRule() = runBlocking {
        val useCase = KoinContextHandler.get().get<GetSessionUseCase>()
        // HARBOR24 is a collaborator's session. DESK0042 is a session with another role and is
        // refused as UNAUTHORIZED. NOPE0000 fails at the backend and keeps its UNKNOWN type.
        val live = useCase.getSession("HARBOR24")
        assertEquals("xt-harbour-live", (live as Either.Right<XtreamSession>).b.xtream.idXtreams)
        assertEquals(DSError.Type.UNAUTHORIZED, (useCase.getSession("DESK0042") as Either.Left<DSError>).a.type)
        assertEquals(DSError.Type.UNKNOWN, (useCase.getSession("NOPE0000") as Either.Left<DSError>).a.type)
    }

    /** DSError.fromThrowable: unknown host is NO_INTERNET, a timeout TIMEOUT, anything else UNKNOWN, cause kept. */
    @Test
    fun errorMapping() {
        val cause = UnknownHostException()
        // === checks that the same exception object is kept as the cause.
        assertTrue(DSError.fromThrowable(cause).let { it.type == DSError.Type.NO_INTERNET && it.throwable === cause })
        assertEquals(DSError.Type.TIMEOUT, DSError.fromThrowable(TimeoutException()).type)
        assertEquals(DSError.Type.UNKNOWN, DSError.fromThrowable(IOException()).type)
    }

    /** The mock data module serves the bundled premoderated session. */
    @Test
    fun mockSourceServesBundledSession() = runBlocking {
        // A separate Koin application, apart from the global one the app started, so loading the
        // mock module leaves the app's graph alone.
        val koin = koinApplication {
            androidContext(RuntimeEnvironment.getApplication())
            modules(DataModuleProvider.getModule(true))
        }.koin
        // Any code gives the bundled session.
        val session = (koin.get<EvteRoRepository>().getSession("ANY123") as Either.Right<XtreamSession>).b
        assertEquals("Mock premoderated show", session.xtream.team)
        assertEquals(Mode.PREMODERATED, session.role.mode)
        assertEquals("https://example.com/legal.pdf", session.xtream.config.legal)
    }
}
