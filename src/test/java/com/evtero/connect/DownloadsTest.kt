/*
 * Robolectric tests of media downloads. Robolectric records started services instead of running
 * them, so the tests drain the recorded intents and replay them into a service they build. They
 * then read the download tracker and the cache from the Koin graph the app started. The first test
 * follows a session from going on air to leaving it, and the second drives the tracker directly.
 */
package com.evtero.connect

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import arrow.core.Either
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.ui.player.DsDownloadService
import com.evtero.connect.ui.player.ExoDownloader
import com.evtero.connect.ui.session.views.MultimediaView
import com.evtero.connect.usecases.multimedia.GetMultimediaUseCase
import com.evtero.connect.ui.session.clear
import com.evtero.connect.ui.session.HARBOUR
import com.evtero.connect.ui.session.Studio
import com.evtero.connect.ui.session.startSession
import com.evtero.connect.ui.session.vm
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.util.MimeTypes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.StubBackend

/** Media downloads through DsDownloadService, playback from the cache, and their rules. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    @get:Rule val app = AppRule()

    /**
     * These are getters, so every use reads the Koin graph of the current test's app rather than
     * one captured earlier.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val koin get() = KoinContextHandler.get()
    private val tracker get() = koin.get<ExoDownloader>().downloadTracker

    /**
     * The base URL is used as a prefix, so it must end in a slash.
     */
    private fun media(name: String) = Uri.parse("${StubBackend.baseUrl}media/$name")

    /** The intents the app has sent to DsDownloadService since the last call. */
    private fun sentToService(): List<Intent> {
        // Idling first lets queued main-thread work send its intents before they are drained.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedService removes and returns the oldest recorded intent, and returns null when
        // none are left, which ends the sequence. So each call sees only intents that no earlier
        // call took.
        return generateSequence { shadowOf(context).nextStartedService }.toList()
    }

    /**
     * Intents without a download request extra, such as removals, are skipped.
     */
    private fun List<Intent>.requests() =
        mapNotNull { it.getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST) }

    @Test
    fun multimediaIsDownloadedThroughTheServicePlayedFromTheCacheAndRemovedOnLeaving() {
        val studio = Studio(HARBOUR)
        val screen = startSession("HARBOR24")
        sentToService() // the waiting videos the session screen queues, from a host that cannot be reached here
        // on air, the session fetches its multimedia and queues what ExoDownloader selects
        studio.allow(screen.vm)
        studio.send("XT_ON_PRODUCTION_UPDATED", """{"videos":[{"stream_id":"cam","enabled":true,"mainCamera":true}]}""")
        val added = mutableListOf<Intent>()
        // Intents can arrive over several rounds, so they are collected until two requests are in.
        assertTrue(idleUntil { added.addAll(sentToService()); added.requests().size == 2 })
        // video and audio marked "nonecacheable" are queued; the image and the video/mp4 one are not
        assertEquals(setOf("harbour-opening", "harbour-theme"), added.requests().map { String(it.data) }.toSet())
        // The multimedia is fetched again to choose an item for playback, and the cast fails the
        // test if the fetch returned an error.
        val items = (runBlocking { koin.get<GetMultimediaUseCase>().getMultimedia("ts_harbour_live_01") } as Either.Right).b

        // The first intent is used only to create the service. Every intent, the first included,
        // is then delivered with start ids 1, 2 and so on.
        val service = Robolectric.buildService(DsDownloadService::class.java, added.first()).create()
        added.forEachIndexed { i, intent -> service.withIntent(intent).startCommand(0, i + 1) }
        // Robolectric's default network is not validated, so the downloads wait: the loading bar shows
        val bar = screen.findViewById<View>(R.id.loading_bar)
        assertTrue(idleUntil { bar.visibility == View.VISIBLE })
        // the host's part: the network becomes validated, which DownloadManager requires
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Only the validated capability is set, on the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // The broadcast lets listeners for connectivity changes read the new capabilities.
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val uris = listOf(media("clip.mp4"), media("tone.wav"))
        // The tracker is keyed by URI, and both queued downloads must complete.
        assertTrue(idleUntil { uris.all { tracker.downloads[it]?.state == Download.STATE_COMPLETED } })
        assertTrue(idleUntil { bar.visibility == View.GONE })

        StubBackend.stop() // from here on only the cache can serve the clip
        val view = MultimediaView(context)
        view.multimedia = items.first { it.id == "hl-opening" }
        val player = view.findViewById<PlayerView>(R.id.player_view).player!!
        // Reaching READY with the backend stopped shows that the clip was read from the cache.
        assertTrue(idleUntil { player.playbackState == Player.STATE_READY })
        player.release()

        // leaving the session (its view model cleared) removes the downloads and their cached bytes
        screen.vm.clear()
        val removed = mutableListOf<Intent>() // sent from an IO thread
        // Only removal intents are kept, one per download.
        assertTrue(idleUntil { removed.addAll(sentToService().filter { it.action == DownloadService.ACTION_REMOVE_DOWNLOAD }); removed.size == 2 })
        // Start ids 10 and 11 stay clear of the ids used above.
        removed.forEachIndexed { i, intent -> service.withIntent(intent).startCommand(0, i + 10) }
        assertTrue(idleUntil { tracker.downloads.isEmpty() })
        // A cache with no keys shows that the bytes were removed, not only the tracker's records.
        assertTrue(koin.get<Cache>().keys.isEmpty())
    }

    @Test
    fun trackerChoosesTheHelperByContentTypeAndSkipsWhatIsDownloaded() {
        // DASH by the URI's extension; RTSP is refused
        tracker.startDownload("dash", media("clip.mpd"), null)
        // peek does not consume the intent, so it is still there for sentToService.
        assertTrue(idleUntil { shadowOf(context).peekNextStartedService() != null })
        // single() also asserts that exactly one request was sent.
        assertEquals(MimeTypes.APPLICATION_MPD, sentToService().requests().single().mimeType)
        assertThrows(IllegalStateException::class.java) { tracker.startDownload("rtsp", Uri.parse("rtsp://127.0.0.1/x"), null) }

        // a tracked download counts as downloaded (even before it completes, and is not queued again)
        // unless it failed; an untracked one does not
        val clip = media("clip.mp4")
        // The request id is the URI text.
        val request = DownloadRequest.Builder(clip.toString(), clip).build()
        for ((state, downloaded) in listOf(Download.STATE_QUEUED to true, Download.STATE_FAILED to false)) {
            // The download is put straight into the tracker's map: QUEUED with no failure reason,
            // then FAILED with FAILURE_REASON_UNKNOWN.
            tracker.downloads[clip] = Download(request, state, 0, 0, 0, 0, if (downloaded) 0 else Download.FAILURE_REASON_UNKNOWN)
            assertEquals(downloaded, tracker.isDownloaded(clip))
            assertEquals(if (downloaded) request else null, tracker.getDownloadRequest(clip))
            tracker.startDownload("clip", clip, null)
            // the failed one is queued again, as progressive content (no MIME type)
            assertEquals(if (downloaded) emptyList<String?>() else listOf(null), sentToService().requests().map { it.mimeType })
        }
        assertFalse(tracker.isDownloaded(media("tone.wav")))

        // multimedia without a file type is not downloaded
        koin.get<ExoDownloader>().downloadMultimedia(listOf(Multimedia("x", url = media("clip.mp4").toString())))
        assertEquals(emptyList<DownloadRequest>(), sentToService().requests())
    }
}
