/*
 * Robolectric tests of the feedback screen. Each test opens the screen for a session, taps through
 * one path, and checks what the stub backend received and that the activity finished towards
 * Landing. The size of the backend's feedback list is read before each test and only later entries
 * are compared, so earlier entries never count.
 */
package com.evtero.connect

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evtero.connect.ui.feedback.FeedbackActivity
import com.evtero.connect.ui.landing.LandingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend

/** The feedback screens against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule val app = AppRule()

    private fun open(sessionId: String = "xt-harbour-live"): FeedbackActivity {
        val intent = FeedbackActivity.createIntent(RuntimeEnvironment.getApplication(), sessionId, "Ana")
        // The main looper is idled after setup so the first screen's posted work has run.
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * checkedPerformClick fails when the button is hidden or disabled, so every tap also checks
     * that the button is usable.
     */
    private fun FeedbackActivity.click(id: Int) = shadowOf(findViewById<Button>(id)).checkedPerformClick()

    /** Waits until the activity has left for Landing. */
    private fun FeedbackActivity.leftForLanding(): Boolean =
        idleUntil { isFinishing } && shadowOf(this).nextStartedActivity.component!!.className == LandingActivity::class.java.name

    private fun sent() = StubBackend.feedback.size

    @Test
    fun excellentSendsAtOnceUnderLoadingDialog() {
        val before = sent()
        val activity = open()
        activity.click(R.id.feedback_button_good)
        assertTrue(activity.leftForLanding())
        // drop(before).single() asserts exactly one new entry: rating EXCELLENT with empty notes.
        assertEquals(StubBackend.Feedback("xt-harbour-live", "EXCELLENT", ""), StubBackend.feedback.drop(before).single())
        // the loading dialog showed while sending, and is gone
        assertTrue(ShadowDialog.getShownDialogs().isNotEmpty())
        // getShownDialogs keeps dismissed dialogs, so one listed but none showing means the
        // loading dialog appeared and then closed.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }

    @Test
    fun notBadSendsTheNotesOnlyWithText() {
        val before = sent()
        val activity = open()
        activity.click(R.id.feedback_button_regular)
        // The notes step appears only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val send = activity.findViewById<Button>(R.id.feedback_notes_send)
        // Empty notes keep Send disabled.
        assertFalse(send.isEnabled)
        activity.findViewById<EditText>(R.id.feedback_notes_edit_feedback).setText("The sound was low")
        activity.click(R.id.feedback_notes_send)
        assertTrue(activity.leftForLanding())
        assertEquals(StubBackend.Feedback("xt-harbour-live", "NOT_BAD", "The sound was low"), StubBackend.feedback.drop(before).single())
    }

    @Test
    fun backAndMoreProgramsLeaveWithoutSending() {
        val before = sent()
        val back = open()
        back.onBackPressedDispatcher.onBackPressed()
        assertTrue(back.leftForLanding())

        val more = open()
        more.click(R.id.feedback_button_bad)
        shadowOf(Looper.getMainLooper()).idle()
        // The notes step's more-programs button also leaves without sending.
        more.click(R.id.feedback_notes_more_progs)
        assertTrue(more.leftForLanding())
        assertEquals(before, sent())
    }

    @Test
    fun failureShowsErrorDialogWhoseOkGoesToLanding() {
        val before = sent()
        // An id the backend does not know makes the send fail.
        val activity = open("xt-unknown")
        activity.click(R.id.feedback_button_good)
        val message = activity.getString(R.string.error_unknown_error)
        // The test waits for the unknown-error message, because the loading dialog is the latest
        // dialog until then.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == message })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The activity stays open while the error dialog shows.
        assertFalse(activity.isFinishing)
        // OK runs the dialog's action, which leaves for Landing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(activity.leftForLanding())
        assertEquals(before, sent())
    }
}
