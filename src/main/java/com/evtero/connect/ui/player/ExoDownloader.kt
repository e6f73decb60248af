package com.evtero.connect.ui.player

import android.content.Context
import androidx.core.net.toUri

import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.dto.tokbox.mediaTypes
import com.evtero.connect.data.dto.tokbox.nonCacheableValues

import l.d.a.a.i1.q_2
import l.d.a.a.i1.u
import l.d.a.a.p1.i0

class ExoDownloader(
    private val context: Context,
    val downloadManager: q_2,
    val downloadTracker: DownloadTracker
) {
    init {
        downloadManager.a(3)
    }

    fun hasDownloads() : Boolean {
        return downloadManager.n.size > 0
    }

    /**
     * If startService throws IllegalStateException, the start is retried through the call with its
     * final flag set to true.
     */
    fun ensureServiceStarted() {
        try {
            context.startService(u.a(context, DsDownloadService::class.java, "com.google.android.exoplayer.downloadService.action.INIT"))
        } catch (ignored: IllegalStateException) {
            i0.a(context, u.a(context, DsDownloadService::class.java, "com.google.android.exoplayer.downloadService.action.INIT",true))
        }
    }

    fun removeAllDownloads() {
        downloadTracker.removeAllDownloads()
    }

    fun downloadVideos(videos: List<Video>) {
        ensureServiceStarted()

        videos.forEach {
            // No override extension is passed, so the content type comes from the URI alone.
            downloadTracker.startDownload(it.name(), it.videoUrl.toUri(), null)
        }
    }

    fun downloadMultimedia(multimedia: List<Multimedia>) {
        ensureServiceStarted()

        multimedia.forEach {
            // fileType must contain "/", or index 1 throws. Example: "video/mp4" gives "video" and
            // "mp4", and "mp4" becomes the override extension.
            val extension = it.fileType.split("/")[0]
            val notAllowedValue = it.fileType.split("/")[1]

            // Only items whose first part is in mediaTypes and whose second part is in
            // nonCacheableValues are downloaded; all others are skipped.
            if (mediaTypes.contains(extension) && nonCacheableValues.contains(notAllowedValue)) {
                val fileExtension = it.fileType.split("/")[1]
                downloadTracker.startDownload(it.name, it.url.toUri(), fileExtension)
            }
        }
    }

    companion object
}
