package com.evtero.connect.ui.player

import android.app.Notification

import com.evtero.connect.R

import f.a.a.a.t0.m.s0

import l.d.a.a.i1.m_2
import l.d.a.a.i1.q_2
import l.d.a.a.i1.u
import l.d.a.a.j1.e
import l.d.a.a.n1.f_2

/**
 * The notification helper is created in onCreate, so a(downloads) must not run before onCreate.
 */
class DsDownloadService : u(0) {
    lateinit var notificationHelper: f_2
    override fun a(): q_2 {
        // Returns the same download manager the ExoDownloader holds, so this service and the
        // tracker work on the same downloads.
        return (s0.a(this).a.c().a(ExoDownloader::class, null, null) as ExoDownloader).downloadManager
    }

    override fun a(downloads: List<m_2>): Notification {
        val notification = notificationHelper.a(R.drawable.ic_download, null, null, downloads)
        return notification
    }

    override fun b(): e {
        return l.d.a.a.j1.b(this, 1)
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper =  f_2(applicationContext, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
    }

    companion object {
        private const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "exoplayer_channel"
    }
}
