/*
 * Robolectric tests that drive the guest's session screen and view model against Studio, a second
 * client in the same video session. Studio records the signals the guest sends it and answers its
 * role requests. The helpers fetch a session by code through Koin's GetSessionUseCase and then
 * either build a SessionViewModel or launch SessionActivity. After each step they idle the main
 * looper, so posted callbacks have run before the next assertion. Every Studio adds its connection
 * id to one shared set, so Studios ignore each other and each one tracks only the guest. The tests
 * cover the guest's signalling handshake and screens, how status follows queue, role and
 * production signals, and which roles TokboxDataSource counts.
 */
package com.evtero.connect.ui.session

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.navigation.findNavController
import arrow.core.Either
import com.evtero.connect.AppRule
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.evtero.connect.data.repositories.tokbox.datasources.TokboxDataSource
import com.evtero.connect.idleUntil
import com.evtero.connect.ui.session.SessionViewModel.Status
import com.evtero.connect.usecases.GetSessionUseCase
import com.google.android.exoplayer2.ui.PlayerView
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Session id that a Studio joins. The tests pair HARBOUR with the code HARBOR24 and FORUM with
 * FORUM365, and rely on the session fetched for that code having this id so the guest and the
 * Studio meet.
 */
const val HARBOUR = "ts_harbour_live_01"
const val FORUM = "ts_forum_premod_02"

/** The studio: another client of the guest's video session; answers role requests with [role]. */
class Studio(sessionId: String, private val role: String = "DIGITAL_STUDIO") :
    Session.SessionListener, Session.SignalListener, Session.ConnectionListener {
    val session: Session = Session.Builder(RuntimeEnvironment.getApplication(), "key", sessionId).build()
    /**
     * Every (type, data) received from a connection that is not a Studio, in arrival order. got()
     * reads the newest one of a given type.
     */
    val signals = mutableListOf<Pair<String, String?>>()
    /**
     * Holds only the current guest's streams; a stream is removed again when it is dropped.
     */
    val streams = mutableListOf<Stream>()
    /**
     * The last non-Studio connection to appear, or null once it is destroyed. send() dereferences
     * it with !!, so it throws until a guest has connected.
     */
    var guest: Connection? = null

    init {
        // The listeners are set before connect, so no callback from the connection is missed.
        session.setSessionListener(this); session.setSignalListener(this); session.setConnectionListener(this)
        session.connect("token")
        // The id is registered before idle() runs the queued callbacks, so onConnectionCreated
        // never takes this Studio, or any other Studio, for the guest.
        studios += session.connection.connectionId
        idle()
    }

    /**
     * Signals the guest only. Idling afterwards means the guest's replies and status changes are
     * done by the time send returns.
     */
    fun send(type: String, data: String = "") = session.sendSignal(type, data, guest!!).also { idle() }
    /** Lets the guest in, and waits for the multimedia list that this makes the guest fetch. */
    fun allow(vm: SessionViewModel) {
        send("XT_QUEUE_COLLABORATOR_ALLOWED")
        // multimedias is private, so it is read by reflection. The assertion fails the test if
        // idleUntil gives up while the list is still empty.
        val fetched = SessionViewModel::class.java.getDeclaredField("multimedias").apply { isAccessible = true }
        assertTrue(idleUntil { (fetched.get(vm) as List<*>).isNotEmpty() })
    }
    /**
     * Gives null both when no signal of this type has come and when the newest one carried null
     * data.
     */
    fun got(type: String) = signals.lastOrNull { it.first == type }?.second
    /**
     * The default name has the same ROLE/id shape as the guest's stream name
     * "COLLABORATOR/guest-1" asserted below.
     */
    fun publish(name: String = "DIGITAL_STUDIO/studio"): Publisher =
        Publisher.Builder(RuntimeEnvironment.getApplication()).name(name).build().also { session.publish(it); idle() }

    override fun onSignalReceived(s: Session, type: String, data: String?, from: Connection) {
        // Skips signals from any Studio, including this one.
        if (from.connectionId in studios) return
        signals += type to data
        // The request is recorded before it is answered, so the test sees it in signals. The
        // answer goes back to the asking connection only.
        if (type == "XT_QUEUE_ROLE_REQUESTED") session.sendSignal("XT_QUEUE_ROLE", role, from)
    }
    /**
     * A later non-Studio connection replaces the earlier guest.
     */
    override fun onConnectionCreated(s: Session, c: Connection) { if (c.connectionId !in studios) guest = c }
    override fun onConnectionDestroyed(s: Session, c: Connection) { if (guest == c) guest = null }
    override fun onStreamReceived(s: Session, stream: Stream) { if (stream.connection == guest) streams += stream }
    override fun onStreamDropped(s: Session, stream: Stream) { streams -= stream }
    override fun onConnected(s: Session) {}
    override fun onDisconnected(s: Session) {}
    /**
     * Any session error fails the running test at once.
     */
    override fun onError(s: Session, e: OpentokError) = throw AssertionError(e.toString())

    /**
     * Shared by every Studio in the process and never cleared here, so ids from earlier tests stay
     * in it.
     */
    companion object { val studios = mutableSetOf<String>() }
}

/**
 * Runs everything queued on Robolectric's main looper up to now.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
/**
 * An anonymous KoinComponent reaches the global Koin context; the arguments become the
 * definition's parameters.
 */
inline fun <reified T : Any> koin(vararg params: Any?): T = object : KoinComponent {}.get { parametersOf(*params) }

/**
 * Blocks until the use case returns. A Left result fails the cast with ClassCastException.
 */
fun fetchSession(code: String): XtreamSession =
    runBlocking { koin<GetSessionUseCase>().getSession(code) }.let { (it as Either.Right).b }

/**
 * Parameter order is identity, session, name. These are the "guest-1" and "Ana" that the first
 * test expects back in XT_STREAM_IDENTITY and the name update.
 */
fun newViewModel(code: String): SessionViewModel = koin<SessionViewModel>("guest-1", fetchSession(code), "Ana").also { idle() }
/**
 * ViewModel.clear() is not public, so it is called by reflection. It runs onCleared just as a
 * destroyed owner's store would.
 */
fun ViewModel.clear() = ViewModel::class.java.getDeclaredMethod("clear").run { isAccessible = true; invoke(this@clear) }

/** Starts the session screen as Ready does; [statuses] collects every status from the first. */
fun startSession(code: String, statuses: MutableList<Status> = mutableListOf()): SessionActivity {
    val intent = SessionActivity.createIntent(RuntimeEnvironment.getApplication(), fetchSession(code), "Ana", "guest-1")
    val controller = Robolectric.buildActivity(SessionActivity::class.java, intent).create()
    // The observer is attached after create() but before start(), so the list begins with the
    // status the view model held then. observeForever needs no lifecycle owner.
    controller.get().vm.status.observeForever { statuses += it }
    return controller.start().postCreate(null).resume().visible().get().also { idle() }
}

/**
 * Koin resolves the view model in the activity's own ViewModelStore, so this is the instance the
 * screen uses.
 */
val SessionActivity.vm get() = getViewModel<SessionViewModel>()
/**
 * Throws if the navigation graph has no current destination.
 */
val SessionActivity.destination get() = findNavController(R.id.nav_host_fragment).currentDestination!!.id
/**
 * Null when the PlayerView has no player or no current media item.
 */
fun View.playing(): Uri? = findViewById<PlayerView>(R.id.player_view).player?.currentMediaItem?.playbackProperties?.uri
/**
 * Null for a hidden view, so an assertion on the text also checks that the view is visible.
 */
fun Activity.text(id: Int) = findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString()
/**
 * Depth-first in child order. Hidden subtrees and blank texts are left out, so the list shows only
 * what a user could read.
 */
fun Activity.texts(view: View = window.decorView): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule val app = AppRule()

    @Test
    fun guestConnectsIsQueuedAndAllowed() {
        // The Studio connects first, so the guest's connection arrives later and becomes its
        // guest.
        val studio = Studio(HARBOUR)
        val seen = mutableListOf<Status>()
        val activity = startSession("HARBOR24", seen)
        // On connecting, the guest asks for the Studio's role and then sends its location. The
        // wait ends at the second of these, and the assertions below check the order.
        idleUntil { studio.got("XT_STREAM_LOCATION") != null }
        assertEquals(Status.CONNECTING, seen.first())
        assertEquals(listOf("XT_QUEUE_ROLE_REQUESTED", "XT_STREAM_LOCATION"), studio.signals.map { it.first })
        assertTrue(activity.getString(R.string.state_host_unavailable) in activity.texts())

        // Now the other direction: the Studio asks for the guest's role and the guest answers
        // COLLABORATOR.
        studio.send("XT_QUEUE_ROLE_REQUESTED")
        assertEquals("COLLABORATOR", studio.got("XT_QUEUE_ROLE"))
        studio.send("XT_ON_STREAM_IDENTITY_REQUESTED")
        studio.send("XT_ON_STREAM_NAME_REQUESTED")
        assertEquals("guest-1", studio.got("XT_STREAM_IDENTITY"))
        // The guest has not published yet at this point, and streamId is empty.
        assertEquals("""{"streamId":"","name":"Ana"}""", studio.got("XT_ON_STREAM_NAME_UPDATED"))
        // Being queued moves the guest to the video screen, which plays the queue video.
        studio.send("XT_QUEUE_COLLABORATOR_QUEUED")
        assertEquals(R.id.videoFragment, activity.destination)
        assertEquals(Uri.parse(Video.VIDEO_QUEUE.videoUrl), activity.findViewById<View>(R.id.videos_player).playing())

        studio.allow(activity.vm)
        // Once allowed, the guest publishes one stream named by its role and identity.
        assertEquals(listOf("COLLABORATOR/guest-1"), studio.streams.map { it.name })
        studio.send("XT_QUEUE_COLLABORATOR_ALLOWED") // publishing again fails, and the failure is reported
        assertNotNull(koin<TokboxRepository>().observeErrors().value)
        // After the failure the guest is back on the state screen. It keeps the name it entered
        // and the activity stays open.
        assertEquals(R.id.stateFragment, activity.destination)
        assertTrue(activity.getString(R.string.state_host_unavailable) in activity.texts())
        assertEquals("Ana", activity.text(R.id.edit_name))
        assertFalse(activity.isFinishing)
    }

    /** refreshState: nothing without a studio; then the queue, and for ALLOWED the mode and production. */
    @Test
    fun statusFollowsQueueAndMode() {
        val video = """{"videos":[{"stream_id":"cam","enabled":true,"mainCamera":true}]}"""
        // This Studio answers role requests with COLLABORATOR, so at first the guest counts no
        // studio and stays WAITING even when queued.
        val live = Studio(HARBOUR, role = "COLLABORATOR")
        val vm = newViewModel("HARBOR24")
        live.send("XT_QUEUE_COLLABORATOR_QUEUED")
        assertEquals(Status.WAITING, vm.status.value)
        // An unrequested role signal declaring DIGITAL_STUDIO is enough; the next queue signal
        // then gives WAITING_QUEUE.
        live.send("XT_QUEUE_ROLE", "DIGITAL_STUDIO")
        live.send("XT_QUEUE_COLLABORATOR_QUEUED")
        assertEquals(Status.WAITING_QUEUE, vm.status.value)
        live.allow(vm)
        assertEquals(Status.WAITING, vm.status.value)
        // A production with one enabled main camera gives LIVE_TESTING, EVENT_LIVE_START gives
        // LIVE, and EVENT_LIVE_STOP returns to LIVE_TESTING.
        live.send("XT_ON_PRODUCTION_UPDATED", video)
        assertEquals(Status.LIVE_TESTING, vm.status.value)
        live.send("EVENT_LIVE_START")
        assertEquals(Status.LIVE, vm.status.value)
        live.send("EVENT_LIVE_STOP")
        assertEquals(Status.LIVE_TESTING, vm.status.value)
        // With the production cleared, a live start alone gives WAITING. The live start is still
        // remembered, though: the next production goes straight to LIVE.
        live.send("XT_ON_CLEAR_PRODUCTION")
        live.send("EVENT_LIVE_START")
        assertEquals(Status.WAITING, vm.status.value)
        live.send("XT_ON_PRODUCTION_UPDATED", video)
        assertEquals(Status.LIVE, vm.status.value)
        // The first view model is cleared before the second is built in a different session.
        vm.clear()

        // Default DIGITAL_STUDIO role. For the FORUM365 session, being allowed gives
        // WAITING_MODERATION, a production gives LIVE without any live start, and EVENT_LIVE_STOP
        // leaves it LIVE.
        val premoderated = Studio(FORUM)
        val vm2 = newViewModel("FORUM365")
        premoderated.allow(vm2)
        assertEquals(Status.WAITING_MODERATION, vm2.status.value)
        premoderated.send("XT_ON_PRODUCTION_UPDATED", video)
        assertEquals(Status.LIVE, vm2.status.value)
        premoderated.send("EVENT_LIVE_STOP")
        assertEquals(Status.LIVE, vm2.status.value)
    }

    /** Only DIGITAL_STUDIO and PREMODERATOR connections count, and only while connected. */
    @Test
    fun rolesTellWhetherAStudioIsThere() {
        val source = koin<TokboxDataSource>()
        // The data source is connected directly as guest-1, with no view model, so each Studio
        // takes it as its guest.
        source.connect(fetchSession("HARBOR24"), "guest-1")
        val guest2 = Studio(HARBOUR)
        val moderator = Studio(HARBOUR)
        val studio = Studio(HARBOUR)
        // No role is counted until a connection declares one, so each Studio sends its role
        // explicitly.
        guest2.send("XT_QUEUE_ROLE", "COLLABORATOR")
        moderator.send("XT_QUEUE_ROLE", "PREMODERATOR")
        assertTrue(source.hasModerator())
        assertFalse(source.isModerator(guest2.session.connection.connectionId))
        assertTrue(source.isModerator(moderator.session.connection.connectionId))
        // Once the PREMODERATOR leaves, none is left. The third Studio is connected but has not
        // declared a role yet.
        moderator.session.disconnect()
        idle()
        assertFalse(source.hasModerator())
        studio.send("XT_QUEUE_ROLE", "DIGITAL_STUDIO")
        assertTrue(source.isModerator(studio.session.connection.connectionId))
        // After the guest's own disconnect, no studio is counted, even though the third Studio is
        // still connected.
        source.disconnect()
        idle()
        assertFalse(source.hasModerator())
    }
}
