/*
 * Checks what the session screen shows once the studio has the guest on air: the subscriber grid,
 * multimedia playback and its volume, the titles and chronometer, name editing, mute and intercom.
 * It also checks the JSON rules of Multimedia, ProgramType and ProductionData. Helpers build
 * production-update payloads as JSON strings. Each test connects a guest with startSession and
 * studio.allow, sends XT_ON_PRODUCTION_UPDATED signals and asserts after each one.
 */
package com.evtero.connect.ui.session

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.evtero.connect.AppRule
import com.evtero.connect.R
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.dto.tokbox.ProductionData
import com.evtero.connect.data.dto.tokbox.ProgramType
import com.evtero.connect.data.dto.tokbox.ProgramType.COLAS
import com.evtero.connect.data.dto.tokbox.ProgramType.FULLSCREEN
import com.evtero.connect.data.dto.tokbox.ProgramType.PIP
import com.evtero.connect.data.dto.tokbox.ProgramType.UNKNOWN
import com.evtero.connect.data.repositories.tokbox.datasources.TokboxDataSource
import com.evtero.connect.idleUntil
import com.evtero.connect.ui.session.SessionViewModel.Status
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnAirTest {
    @get:Rule val app = AppRule()

    /**
     * Builds the production payload with its three arrays. Without arguments it gives
     * {"videos":[],"audios":[],"multimedia":[]}.
     */
    private fun production(vararg videos: String, audio: String = "", multimedia: String = "") =
        """{"videos":[${videos.joinToString()}],"audios":[$audio],"multimedia":[$multimedia]}"""
    /**
     * Multimedia URIs are expected under the stub backend's media path.
     */
    private fun media(name: String) = Uri.parse("${StubBackend.baseUrl}media/$name")
    private fun video(id: String, main: Boolean = false, enabled: Boolean = true) =
        """{"stream_id":"$id","enabled":$enabled,"mainCamera":$main}"""

    @Test
    fun productionPutsGuestOnAirWithMultimedia() {
        val studio = Studio(HARBOUR)
        val camera = studio.publish().stream.streamId
        val activity = startSession("HARBOR24")
        studio.allow(activity.vm)
        // After allowing, the studio sees exactly one stream: the guest's own.
        val me = studio.streams.single().streamId
        // Each update enables the camera's audio and puts one multimedia item on program with the
        // given key and type code.
        fun air(vararg videos: String, key: String, type: Int) = studio.send("XT_ON_PRODUCTION_UPDATED", production(*videos,
            audio = """{"stream_id":"$camera","enabled":true}""", multimedia = """{"key":"$key","enabled":true,"onProgramType":$type}"""))
        // The guest's stream is not in the videos yet, so the status stays LIVE_TESTING and the
        // end-session button stays visible.
        air(video(camera, main = true), key = "hl-opening", type = 2)
        idleUntil { activity.vm.currentMultimedia.value != null }
        assertEquals(Status.LIVE_TESTING, activity.vm.status.value)
        val subscriber = koin<TokboxDataSource>().subscribers.getValue(camera)
        assertTrue(subscriber.subscribeToVideo && subscriber.subscribeToAudio)
        val grid = activity.findViewById<View>(R.id.nav_host_fragment).findViewById<RecyclerView>(R.id.player_view)
        // The grid's first cell holds the camera subscriber's own view.
        assertEquals(subscriber.view, (grid.getChildAt(0) as ViewGroup).getChildAt(0))
        val multimedia = activity.findViewById<View>(R.id.multimedia_view)
        val player = multimedia.findViewById<PlayerView>(R.id.player_view).player as SimpleExoPlayer
        assertTrue(idleUntil { player.isPlaying } && multimedia.isShown)
        assertEquals(media("clip.mp4"), multimedia.playing())
        assertEquals(1f, player.volume)
        // No live title while the guest is not on program.
        assertNull(activity.text(R.id.live_title))
        assertTrue(activity.findViewById<View>(R.id.toolbar_end_session).isShown)

        // Adding the guest's video puts the guest on program: a TEST title, the talk prompt, the
        // publisher border shown, end-session hidden and the multimedia turned down to 0.2.
        air(video(camera, main = true), video(me), key = "hl-recap", type = 5)
        assertEquals("TEST", activity.text(R.id.live_title))
        assertEquals(activity.getString(R.string.you_can_talk), activity.text(R.id.comment_view))
        assertTrue(activity.findViewById<View>(R.id.publisher_border).isShown)
        assertFalse(activity.findViewById<View>(R.id.toolbar_end_session).isShown)
        assertEquals(0.2f, player.volume)
        // An image item shows the image view and leaves the player idle.
        air(video(camera, main = true), video(me), key = "hl-logo", type = 1)
        assertTrue(activity.findViewById<View>(R.id.multimedia_image_view).isShown)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        // An audio item with the same type code plays with its view hidden and at full volume
        // again.
        air(video(camera, main = true), video(me), key = "hl-theme", type = 1)
        assertFalse(multimedia.isShown)
        assertEquals(media("tone.wav"), multimedia.playing())
        assertEquals(1f, player.volume)

        studio.send("EVENT_LIVE_START")
        val decor = activity.window.decorView
        // dispatchAppVisibility is called by reflection on the window's parent so the window
        // counts as visible. A Chronometer only ticks while it is visible.
        decor.parent.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(decor.parent, true)
        // 3.5 seconds of looper time shows as 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals("LIVE", activity.text(R.id.live_title))
        assertEquals("00:03", activity.text(R.id.live_chronometer))
    }

    /** The name: edited by the guest while unlocked, then set and locked by the studio; mute box; intercom. */
    @Test
    fun nameMuteAndIntercom() {
        val studio = Studio(HARBOUR)
        val camera = studio.publish().stream.streamId
        val activity = startSession("HARBOR24")
        studio.allow(activity.vm)
        val name = activity.findViewById<View>(R.id.edit_name)
        assertTrue(name.isEnabled)
        name.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_edit_text).setText("Bea")
        dialog.findViewById<View>(R.id.dialog_positive).performClick()
        idle()
        assertEquals("Bea", activity.text(R.id.edit_name))
        // A guest's edit is sent to the studio, with the new name at the end of the payload.
        assertTrue(studio.got("XT_ON_STREAM_NAME_UPDATED")!!.endsWith("\"name\":\"Bea\"}"))
        // A lock from the studio sets the name, sends it back as an update and disables editing.
        studio.send("XT_LOCK_STREAM_NAME", """{"name":"Ana Ruiz"}""")
        assertEquals("Ana Ruiz", activity.text(R.id.edit_name))
        assertTrue(studio.got("XT_ON_STREAM_NAME_UPDATED")!!.endsWith("\"name\":\"Ana Ruiz\"}"))
        assertFalse(name.isEnabled)

        // A production that lists only the camera takes the guest off program before mute and
        // intercom are tried.
        studio.send("XT_ON_PRODUCTION_UPDATED", production(video(camera, main = true)))
        val mute = activity.findViewById<CheckBox>(R.id.button_mute)
        mute.performClick()
        // After a click, the box's checked state equals the publisher's publishAudio.
        assertEquals(mute.isChecked, activity.vm.publisher.value!!.publishAudio)
        // Intercom on the camera's id turns on its audio and shows the indicator; intercom off
        // reverses both.
        studio.send("XT_INTERCOM_ON", camera)
        val subscriber = koin<TokboxDataSource>().subscribers.getValue(camera)
        assertTrue(activity.findViewById<View>(R.id.live_intercom).isShown && subscriber.subscribeToAudio)
        studio.send("XT_INTERCOM_OFF", camera)
        assertFalse(activity.findViewById<View>(R.id.live_intercom).isShown || subscriber.subscribeToAudio)
    }

    /** Enabled videos other than the guest's own, in production order; the order follows each update. */
    @Test
    fun gridFollowsProductionOrder() {
        val studio = Studio(HARBOUR)
        val (a, b, c) = listOf("a", "b", "c").map { studio.publish("DIGITAL_STUDIO/$it").stream.streamId }
        val activity = startSession("HARBOR24")
        studio.allow(activity.vm)
        val me = studio.streams.single().streamId
        val subscribers = koin<TokboxDataSource>().subscribers
        fun grid() = activity.findViewById<View>(R.id.nav_host_fragment).findViewById<RecyclerView>(R.id.player_view)
        // Maps each grid cell back to the stream id whose subscriber view it holds. single throws
        // when a cell matches no stream or more than one.
        fun shown() = (0 until grid().childCount).map { i -> subscribers.keys.single { subscribers[it]!!.view == (grid().getChildAt(i) as ViewGroup).getChildAt(0) } }
        // Production order c, guest, disabled b, a shows [c, a]: the guest's own video is skipped
        // and b is neither shown nor subscribed for video.
        studio.send("XT_ON_PRODUCTION_UPDATED", production(video(c), video(me, main = true), video(b, enabled = false), video(a)))
        assertEquals(listOf(c, a), shown())
        assertFalse(subscribers.getValue(b).subscribeToVideo)
        // When every stream is enabled and reordered, the grid follows the new order: [a, b, c].
        studio.send("XT_ON_PRODUCTION_UPDATED", production(video(a), video(b), video(me, main = true), video(c)))
        assertEquals(listOf(a, b, c), shown())
    }

    /** What the app reads from production and multimedia JSON: program type codes, playback URI, active video. */
    @Test
    fun productionDataRules() {
        val moshi = koin<Moshi>()
        val list = moshi.adapter<List<Multimedia>>(Types.newParameterizedType(List::class.java, Multimedia::class.java))
        val items = list.fromJson("""[
            {"key":"a","fileType":"video/mp4","type":"video","onProgramType":1,"url":"u","urlApps":"h.m3u8","status":"success"},
            {"key":"b","fileType":"video/mp4","type":"remotevideo","onProgramType":7,"url":"u","urlApps":"h.m3u8","status":"processing"},
            {"key":"c","fileType":"video/mp4","type":"video","onProgramType":5,"url":"u","urlApps":"","status":"success"},
            {"key":"d","fileType":"video/nonecacheable","type":"video","onProgramType":2,"url":"u","urlApps":"h.m3u8","status":"success"},
            {"key":"e","fileType":"audio/wav","type":"audio","onProgramType":1,"url":"u"},
            {"key":"f","fileType":"audio/wav","type":"jingle","onProgramType":2,"url":"u"},
            {"key":"g","fileType":"image/png","type":"image","onProgramType":3,"url":"u"},
            {"key":"h","type":"image","url":"u","urlApps":"h.m3u8","status":"success"}]""")!!
        // urlApps is used only for items a and h, which have status success and a non-empty
        // urlApps. Processing, an empty urlApps, the video/nonecacheable file type or a missing
        // urlApps fall back to url.
        assertEquals(listOf("h.m3u8", "u", "u", "u", "u", "u", "u", "h.m3u8"), items.map { it.getPlaybackUri().toString() })
        // The same code depends on the item type: 1 gives PIP for a video but FULLSCREEN for
        // audio, and 2 gives FULLSCREEN for a video but PIP for a jingle. An image with code 3, or
        // an item without a code, gives UNKNOWN.
        assertEquals(listOf(PIP, PIP, COLAS, FULLSCREEN, FULLSCREEN, PIP, UNKNOWN, UNKNOWN), items.map { it.getProgramType() })
        // COLAS is written back as its code 5.
        assertEquals("5", moshi.adapter(ProgramType::class.java).toJson(COLAS))

        val data = moshi.adapter(ProductionData::class.java)
        // No videos means no active video, and a disabled main camera doesn't count even when
        // another video is enabled. An enabled main camera counts in any position.
        assertFalse(data.fromJson(production())!!.hasActiveVideo())
        assertFalse(data.fromJson(production(video("x", main = true, enabled = false), video("y")))!!.hasActiveVideo())
        assertTrue(data.fromJson(production(video("y"), video("x", main = true)))!!.hasActiveVideo())
    }
}
