/*
 * Wraps a SimpleExoPlayer bound to a PlayerView, ties its play state to an Android lifecycle and
 * picks a media source for each URI. A play call chooses a Type and a main flag. prepareSource
 * then asks the shared DownloadTracker whether the URI is stored, builds the source through
 * MediaSourceProvider and restarts the player, setting the volume from the flag. Playback loops,
 * starts as soon as it is prepared, and after an error the player is bound to the view again.
 */
package com.evtero.connect.ui.player

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.dto.tokbox.ProgramType
import com.evtero.connect.data.dto.tokbox.Type
import com.evtero.connect.ui.player.mediasource.MediaSourceProvider
import com.google.android.exoplayer2.ui.PlayerView

import org.koin.core.get

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import java.util.concurrent.CopyOnWriteArraySet

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.util.Util

import org.koin.core.KoinComponent

import timber.log.Timber

const val VOLUME_FULL = 1f
/**
 * Volume for a source that is not main, one fifth of full.
 */
const val VOLUME_DULL = 0.2f

class DsExoPlayer(
    private val context: Context,
    private val player: SimpleExoPlayer,
    private val playerView: PlayerView
) : LifecycleObserver, Player.EventListener, KoinComponent {

    init {
        setupPlayer()
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Timber.e(error)
        // Only rebinds the view and listener and sets repeat and auto-play again; the failed
        // source is not prepared again here.
        setupPlayer()
    }

    fun release() {
        player.release()
    }

    private fun setupPlayer() {
        player.playWhenReady = true
        playerView.setPlayer(player)
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.addListener(this)
    }

    fun isPlaying(): Boolean {
        return player.isPlaying
    }

    fun pause() {
        // stop leaves the player idle, so playing again needs another play call to set and prepare
        // a source.
        player.stop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // At API 23 or below the player is not released here, so the owner has to call release.
        if (Util.SDK_INT > 23) {
            player.release()
        }
    }

    /**
     * Only one pair of handlers takes effect for a given Util.SDK_INT: onPause/onResume at 23 or below,
     * onStart/onStop above.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (Util.SDK_INT <= 23) {
            player.playWhenReady = false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (Util.SDK_INT <= 23) {
            player.playWhenReady = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (Util.SDK_INT > 23) {
            player.playWhenReady = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        if (Util.SDK_INT > 23) {
            player.playWhenReady = false
        }
    }

    fun play(multimedia: Multimedia) {
        val videoUri: Uri? = multimedia.getPlaybackUri()

        if (videoUri != null) {
            // Example: a REMOTE_VIDEO item whose URI ends in "list.m3u8" stays REMOTE_VIDEO, and
            // one ending in "clip.mp4" becomes VIDEO. A URI equal to urlApps is always
            // REMOTE_VIDEO, and every other type becomes VIDEO. A null URI plays nothing.
            val isApps = videoUri.toString() == multimedia.urlApps
            val type = if (isApps) Type.REMOTE_VIDEO
            else if (multimedia.type == Type.REMOTE_VIDEO) {
                if (!videoUri.toString().contains("m3u8") && !videoUri.toString().contains("hls")) {
                    Type.VIDEO
                } else {
                    multimedia.type
                }
            } else {
                Type.VIDEO
            }

            prepareSource(videoUri, type, multimedia.getProgramType() == ProgramType.FULLSCREEN)
        }
    }

    fun play(url: String) {
        val videoUri = Uri.parse(url)
        // Raw URLs get no type detection and always play at full volume.
        prepareSource(videoUri, Type.UNKNOWN, true)
    }

    private fun prepareSource(videoUri: Uri, type: Type, isMain: Boolean) {
        val downloadTracker =
            get<ExoDownloader>().downloadTracker
        // Matches only when the tracked request URI equals this Uri exactly, and a failed download
        // counts as not stored.
        val isOffline = downloadTracker.isDownloaded(videoUri)

        val mediaSource: MediaSource = MediaSourceProvider.createFactory(type, isOffline).createMediaSource(context, videoUri)
        player.playWhenReady = true
        // Swap the player's media source and restart preparation
        player.setMediaSource(mediaSource)
        player.prepare()
        setVolume(isMain)
    }

    fun setVolume(isMain: Boolean) {
        val volume = if (isMain) VOLUME_FULL else VOLUME_DULL
        player.volume = volume
    }
}
