/*
 * Checks each way a guest leaves the session screen: the studio ending the session, the
 * end-session dialog, the swipe-out end panel, a redirect to another session, a queue rejection
 * and the removal of streams. Each test sets up Studio fakes, starts a session from a link code
 * and pushes signals as the studio. It then asserts on the studio's guest, the finishing state of
 * the activity and the feedback screen that was started. When a test starts a second session, it
 * first calls clear on the first session's view model.
 */
package com.evtero.connect.ui.session

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.evtero.connect.AppRule
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.data.repositories.tokbox.datasources.TokboxDataSource
import com.evtero.connect.idleUntil
import com.evtero.connect.ui.feedback.FeedbackActivity
import com.evtero.connect.ui.feedback.selection.FeedbackSelectionFragmentArgs
import com.evtero.connect.ui.session.SessionViewModel.Status
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LeavingTest {
    @get:Rule val app = AppRule()

    /** The feedback screen the session screen started, with its arguments, if any. */
    private fun feedback() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?.takeIf { it.component?.className == FeedbackActivity::class.java.name }
        ?.let { FeedbackSelectionFragmentArgs.fromBundle(it.extras!!) }

    @Test
    fun studioEndingTheSessionLeadsToFeedback() {
        val studio = Studio(HARBOUR)
        val activity = startSession("HARBOR24")
        studio.session.sendSignal("XT_ON_SESSION_ENDED", "")
        // Signals are handled on the main looper, so the looper must be idled before checking the
        // results.
        idle()
        // A null guest means the studio no longer sees the guest, so the guest has disconnected.
        assertNull(studio.guest)
        assertTrue(activity.isFinishing)
        assertEquals(FeedbackSelectionFragmentArgs("xt-harbour-live", "Ana"), feedback())
        activity.vm.clear()
        // A second session started in the same app must not come up already finished by the first
        // one's end.
        assertFalse(startSession("HARBOR24").isFinishing) // the next session in the app is not ended by it
    }

    /** Back does nothing; the dialog's Cancel stays; its Leave, and the end panel, go to feedback. */
    @Test
    fun endDialogAndPanelLeadToFeedback() {
        val activity = startSession("HARBOR24")
        activity.onBackPressed()
        activity.findViewById<View>(R.id.toolbar_end_session).performClick()
        idle()
        // Cancel only closes the dialog; the activity is checked to be still running.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_negative).performClick()
        idle()
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.toolbar_end_session).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(FeedbackSelectionFragmentArgs("xt-harbour-live", "Ana"), feedback())
        activity.vm.clear()

        val second = startSession("HARBOR24")
        val panel = second.findViewById<View>(R.id.end_session)
        // The end panel is open at first; after four seconds in all, its layout width has been set
        // to zero, so it is collapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(panel.width > 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, panel.layoutParams.width)
        val t = SystemClock.uptimeMillis()
        // A swipe to the right at height 200: down at x 100, move at 300, up at 500, 20 ms apart,
        // sent to the activity's touch handling, opens the panel again.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 500f).forEachIndexed { i, (action, x) ->
            second.onTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x, 200f, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(panel.width > 0)
        // Clicking the opened panel ends the session, just as Leave in the dialog does.
        panel.performClick()
        assertTrue(second.isFinishing)
        assertEquals(FeedbackSelectionFragmentArgs("xt-harbour-live", "Ana"), feedback())
    }

    /** An approval with a redirect leaves this session, locks the name and joins the other one. */
    @Test
    fun redirectJoinsTheOtherSession() {
        val harbour = Studio(HARBOUR)
        val forum = Studio(FORUM)
        val activity = startSession("HARBOR24")
        harbour.send("XT_ON_COLLABORATOR_APPROVED", """{"redirectTo":"FORUM365"}""")
        // The join happens asynchronously, so the test waits until the other studio sees the
        // guest.
        idleUntil { forum.guest != null }
        assertNull(harbour.guest)
        // The redirect keeps the same screen; only the connection and the event change.
        assertFalse(activity.isFinishing)
        assertFalse(activity.findViewById<View>(R.id.edit_name).isEnabled)
        forum.send("XT_QUEUE_COLLABORATOR_ALLOWED")
        assertEquals(listOf("COLLABORATOR/guest-1"), forum.streams.map { it.name })
        // Once allowed in the new session, the videos player shows the moderation video.
        assertEquals(Uri.parse(Video.VIDEO_MODERATION.videoUrl), activity.findViewById<View>(R.id.videos_player).playing())
        forum.send("XT_ON_SESSION_ENDED")
        // The feedback arguments name the new event, which shows that the session switch really
        // took place.
        assertEquals(FeedbackSelectionFragmentArgs("xt-forum-premod", "Ana"), feedback())
    }

    @Test
    fun queueRejectionStaysOnQueueFull() {
        val studio = Studio(HARBOUR)
        val activity = startSession("HARBOR24")
        studio.send("XT_QUEUE_COLLABORATOR_QUEUED")
        // Queued and then rejected: the guest is disconnected, but the screen stays and shows the
        // queue-full message.
        studio.send("XT_QUEUE_COLLABORATOR_REJECTED")
        assertNull(studio.guest)
        assertEquals(Status.QUEUE_FULL, activity.vm.status.value)
        assertTrue(activity.getString(R.string.state_queue_full) in activity.texts())
        assertFalse(activity.isFinishing)
    }

    /**
     * A removal signal disconnects only for the guest's own stream. A dropped stream mutes every
     * subscription and returns to waiting only when a studio's connection dropped it.
     */
    @Test
    fun streamRemovalRules() {
        val studio = Studio(HARBOUR)
        val camera = studio.publish()
        val graphics = studio.publish("DIGITAL_STUDIO/graphics")
        // A second Studio with the collaborator role stands for a peer whose connection is not a
        // studio's.
        val peer = Studio(HARBOUR, role = "COLLABORATOR")
        val peerStream = peer.publish("COLLABORATOR/peer")
        val activity = startSession("HARBOR24")
        studio.allow(activity.vm)
        val ids = listOf(camera, graphics, peerStream).map { it.stream.streamId }
        // Every stream is listed as enabled and as main camera, so that all three are subscribed.
        studio.send("XT_ON_PRODUCTION_UPDATED", """{"videos":[${ids.joinToString { """{"stream_id":"$it","enabled":true,"mainCamera":true}""" }}]}""")
        val subscriber = koin<TokboxDataSource>().subscribers.getValue(ids[0])
        // A peer dropping its stream leaves the status and the video subscriptions unchanged.
        peer.session.unpublish(peerStream)
        idle()
        assertEquals(Status.LIVE_TESTING, activity.vm.status.value)
        assertTrue(subscriber.subscribeToVideo)
        // A stream dropped over the studio's own connection mutes video on every subscription,
        // even the camera's, and goes back to waiting.
        studio.session.unpublish(graphics)
        idle()
        assertEquals(Status.WAITING, activity.vm.status.value)
        assertFalse(subscriber.subscribeToVideo)

        // A removal signal naming another stream, here the studio camera, leaves the guest
        // connected.
        studio.send("XT_ON_STREAM_REMOVED", ids[0])
        assertFalse(activity.isFinishing)
        // The one stream the studio sees is the guest's own, so removing it ends the session.
        studio.send("XT_ON_STREAM_REMOVED", studio.streams.single().streamId)
        assertTrue(activity.isFinishing)
        assertNull(studio.guest)
    }
}
