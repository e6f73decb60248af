package com.evtero.connect

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import arrow.core.Either
import com.evtero.connect.ui.player.DsDownloadService
import com.evtero.connect.ui.player.ExoDownloader
import com.evtero.connect.ui.session.views.MultimediaView
import com.evtero.connect.usecases.multimedia.GetMultimediaUseCase
import com.evtero.connect.usecases.multimedia.StartMultimediaDownloadUseCase
import com.evtero.connect.ui.session.clear
import com.evtero.connect.ui.session.newViewModel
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

/** Job 11: media downloads through DsDownloadService, playback from the cache, and their rules. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    @get:Rule val app = AppRule()

    private val context get() = RuntimeEnvironment.getApplication()
    private val koin get() = KoinContextHandler.get()
    private val tracker get() = koin.get<ExoDownloader>().downloadTracker

    private fun media(name: String) = Uri.parse("${StubBackend.baseUrl}media/$name")

    /** The intents the app has sent to DsDownloadService since the last call. */
    private fun sentToService(): List<Intent> {
        shadowOf(Looper.getMainLooper()).idle()
        return generateSequence { shadowOf(context).nextStartedService }.toList()
    }

    private fun List<Intent>.requests() =
        mapNotNull { it.getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST) }

    @Test
    fun multimediaIsDownloadedThroughTheServicePlayedFromTheCacheAndRemovedOnLeaving() {
        // the host's part: Robolectric's default network is not validated, which DownloadManager requires
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        val items = (runBlocking { koin.get<GetMultimediaUseCase>().getMultimedia("ts_harbour_live_01") } as Either.Right).b
        runBlocking { koin.get<StartMultimediaDownloadUseCase>().startMultimediaDownload(items) }
        val added = sentToService()
        // video and audio marked "nonecacheable" are queued; the image and the video/mp4 one are not
        assertEquals(setOf("harbour-opening", "harbour-theme"), added.requests().map { String(it.data) }.toSet())

        val service = Robolectric.buildService(DsDownloadService::class.java, added.first()).create()
        added.forEachIndexed { i, intent -> service.withIntent(intent).startCommand(0, i + 1) }
        val uris = listOf(media("clip.mp4"), media("tone.wav"))
        assertTrue(idleUntil { uris.all { tracker.downloads[it]?.state == Download.STATE_COMPLETED } })
        val session = newViewModel("HARBOR24")

        StubBackend.stop() // from here on only the cache can serve the clip
        val view = MultimediaView(context)
        view.multimedia = items.first { it.id == "hl-opening" }
        val player = view.findViewById<PlayerView>(R.id.player_view).player!!
        assertTrue(idleUntil { player.playbackState == Player.STATE_READY })
        player.release()

        // leaving the session (its view model cleared) removes the downloads and their cached bytes
        session.clear()
        sentToService().filter { it.action == DownloadService.ACTION_REMOVE_DOWNLOAD }
            .forEachIndexed { i, intent -> service.withIntent(intent).startCommand(0, i + 10) }
        assertTrue(idleUntil { tracker.downloads.isEmpty() })
        assertTrue(koin.get<Cache>().keys.isEmpty())
    }

    @Test
    fun trackerChoosesTheHelperByContentTypeAndSkipsWhatIsDownloaded() {
        // DASH by the URI's extension; RTSP is refused
        tracker.startDownload("dash", media("clip.mpd"), null)
        assertTrue(idleUntil { shadowOf(context).peekNextStartedService() != null })
        assertEquals(MimeTypes.APPLICATION_MPD, sentToService().requests().single().mimeType)
        assertThrows(IllegalStateException::class.java) { tracker.startDownload("rtsp", Uri.parse("rtsp://127.0.0.1/x"), null) }

        // a tracked download counts as downloaded (even before it completes, and is not queued again)
        // unless it failed; an untracked one does not
        val clip = media("clip.mp4")
        val request = DownloadRequest.Builder(clip.toString(), clip).build()
        for ((state, downloaded) in listOf(Download.STATE_QUEUED to true, Download.STATE_FAILED to false)) {
            tracker.downloads[clip] = Download(request, state, 0, 0, 0, 0, if (downloaded) 0 else Download.FAILURE_REASON_UNKNOWN)
            assertEquals(downloaded, tracker.isDownloaded(clip))
            assertEquals(if (downloaded) request else null, tracker.getDownloadRequest(clip))
            tracker.startDownload("clip", clip, null)
            // the failed one is queued again, as progressive content (no MIME type)
            assertEquals(if (downloaded) emptyList<String?>() else listOf(null), sentToService().requests().map { it.mimeType })
        }
        assertFalse(tracker.isDownloaded(media("tone.wav")))
    }
}
