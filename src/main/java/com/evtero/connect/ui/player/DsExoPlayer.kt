package com.evtero.connect.ui.player

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.dto.tokbox.ProgramType
import com.evtero.connect.data.dto.tokbox.Type
import com.evtero.connect.ui.player.mediasource.MediaSourceProvider
import com.google.android.exoplayer2.ui.PlayerView

import f.a.a.a.t0.m.s0

import j.p.i_2
import j.p.m_2
import j.p.u

import java.util.concurrent.CopyOnWriteArraySet

import l.d.a.a.a1.b
import l.d.a.a.c0
import l.d.a.a.k1.k_2
import l.d.a.a.k1.t
import l.d.a.a.m0
import l.d.a.a.p0
import l.d.a.a.p1.i0
import l.d.a.a.r
import l.d.a.a.x0
import l.d.a.a.z

import o.a.c.c

import q.a.a

class DsExoPlayer(
    private val context: Context,
    private val player: x0,
    private val playerView: PlayerView
) : m_2, p0.b, c {

    init {
        setupPlayer()
    }

    /**
     * Each player error is logged, then setupPlayer runs again.
     */
    override fun a(error: z) {
        a.c.a(error)
        setupPlayer()
    }

    override fun getKoin(): o.a.c.a {
        return s0.b()
    }

    fun release() {
        player.B()
    }

    private fun setupPlayer() {
        player.a(true)
        playerView.setPlayer(player)
        player.a(2)
        player.E()
        player.c.h.addIfAbsent(r.a(this))
    }

    fun isPlaying(): Boolean {
        return player.z()
    }

    fun pause() {
        player.c(false)
    }

    /**
     * Above 23 the player is released here. At 23 or below nothing on destroy releases it; only
     * release() does.
     */
    @u(i_2.a.ON_DESTROY)
    fun onDestroy() {
        if (i0.a_4 > 23) {
            player.B()
        }
    }

    /**
     * Only one pair of handlers takes effect for a given i0.a_4: onPause/onResume at 23 or below,
     * onStart/onStop above.
     */
    @u(i_2.a.ON_PAUSE)
    fun onPause() {
        if (i0.a_4 <= 23) {
            player.a(false)
            player.h()
        }
    }

    @u(i_2.a.ON_RESUME)
    fun onResume() {
        if (i0.a_4 <= 23) {
            player.a(true)
            player.h()
        }
    }

    @u(i_2.a.ON_START)
    fun onStart() {
        if (i0.a_4 > 23) {
            player.a(true)
            player.h()
        }
    }

    @u(i_2.a.ON_STOP)
    fun onStop() {
        if (i0.a_4 > 23) {
            player.a(false)
            player.h()
        }
    }

    fun play(multimedia: Multimedia) {
        val videoUri: Uri? = multimedia.playbackUri

        // A null playbackUri leaves the current source unchanged.
        if (videoUri != null) {
            val isApps = videoUri.toString() == multimedia.urlApps
            // A URI equal to urlApps is always REMOTE_VIDEO. A REMOTE_VIDEO URI containing "m3u8"
            // or "hls" keeps its type. Every other case plays as VIDEO.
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

            prepareSource(videoUri, type, multimedia.programType == ProgramType.FULLSCREEN)
        }
    }

    fun play(url: String) {
        val videoUri = Uri.parse(url)
        // Ad hoc URLs use UNKNOWN type and always play at full volume.
        prepareSource(videoUri, Type.UNKNOWN, true)
    }

    private fun prepareSource(videoUri: Uri, type: Type, isMain: Boolean) {
        val downloadTracker =
            (getKoin().a.c().a(ExoDownloader::class, null, null) as ExoDownloader).downloadTracker
        // A URI known to the tracker is played from the offline source.
        val isOffline = downloadTracker.isDownloaded(videoUri)

        val mediaSource: t = MediaSourceProvider(type, isOffline).createMediaSource(context, videoUri)
        player.a(true)
        // Swap the player's media source and restart preparation
        player.E()
        val previousSource: t? = player.C
        // The old source is detached from player.m before it is replaced, so its events stop
        // reaching the player.
        if (previousSource != null) {
            (previousSource as k_2).a(player.m)
            player.m.k()
        }
        player.C = mediaSource
        val handler: Handler = player.d
        (mediaSource as k_2).c_3.a(handler, player.m)
        val playerCommand = player.o.b(player.g())
        player.a(player.g(), playerCommand)
        val exoPlayer: c0 = player.c
        val playbackInfo: m0 = exoPlayer.a(true, true, true, 2)
        exoPlayer.p = true
        exoPlayer.o++
        exoPlayer.f.l_3.a(0, 1, 1, mediaSource).sendToTarget()
        exoPlayer.a(playbackInfo, false, 4, 1, false)
        setVolume(isMain)
    }

    private fun setVolume(isMain: Boolean) {
        // Main content plays at 1.0 and anything else at 0.2, clamped to the range 0..1.
        val volume = if (isMain) 1f else 0.2f
        player.E()
        val newVolume = i0.a(volume, 0.0f, 1.0f)
        // Listeners are told only when the clamped volume actually changes.
        if (player.B != newVolume) {
            player.B = newVolume
            player.D()
            for (listener in player.g as CopyOnWriteArraySet<l.d.a.a.a1.a>) {
                listener.f()
                for (analyticsListener: b in listener.f) {
                    analyticsListener.w()
                }
            }
        }
    }
}
