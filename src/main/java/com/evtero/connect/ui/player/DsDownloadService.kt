/*
 * Runs the download service that carries out the download manager's queue, which comes from Koin.
 * Notifications are built from the current downloads on a fixed channel id, and a platform job
 * scheduler is used to resume work.
 */
package com.evtero.connect.ui.player

import android.app.Notification

import com.evtero.connect.R

import org.koin.android.ext.android.get

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper

/**
 * The notification helper is created in onCreate, so getForegroundNotification must not run before it.
 */
class DsDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {
    lateinit var notificationHelper: DownloadNotificationHelper
    override fun getDownloadManager(): DownloadManager {
        // Each call resolves ExoDownloader through Koin rather than holding the manager in a
        // field.
        return get<ExoDownloader>().downloadManager
    }

    override fun getForegroundNotification(downloads: List<Download>): Notification {
        return notificationHelper.buildProgressNotification(this, R.drawable.ic_download, null, null, downloads)
    }

    override fun getScheduler(): Scheduler {
        // The second argument is the scheduler's job id.
        return PlatformScheduler(this, 1)
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper =  DownloadNotificationHelper(applicationContext, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
    }

    companion object {
        private const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "exoplayer_channel"
    }
}
