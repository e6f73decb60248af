/*
 * Starts downloads on top of the shared DownloadManager and DownloadTracker. Each batch call first
 * makes sure the download service is running, then hands every eligible item to
 * DownloadTracker.startDownload with its name and URL. Video items pass no extension, so the type
 * is inferred from the URL. Multimedia items are filtered by file type and pass the subtype as the
 * extension.
 */
package com.evtero.connect.ui.player

import android.content.Context
import androidx.core.net.toUri

import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.dto.tokbox.mediaTypes
import com.evtero.connect.data.dto.tokbox.getNonCacheableValues

import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService

class ExoDownloader(
    private val context: Context,
    val downloadManager: DownloadManager,
    val downloadTracker: DownloadTracker
) {
    init {
        // At most three downloads run at once; the rest wait in the manager's queue.
        downloadManager.maxParallelDownloads = 3
    }

    fun hasDownloads() : Boolean {
        // Reports only downloads the manager currently holds, not the tracker's map.
        return downloadManager.currentDownloads.isNotEmpty()
    }

    /**
     * If startService throws IllegalStateException, the start is retried through the call with its
     * foreground form, DownloadService.startForeground.
     */
    fun ensureServiceStarted() {
        try {
            DownloadService.start(context, DsDownloadService::class.java)
        } catch (ignored: IllegalStateException) {
            DownloadService.startForeground(context, DsDownloadService::class.java)
        }
    }

    fun removeAllDownloads() {
        downloadTracker.removeAllDownloads()
    }

    fun downloadVideos(videos: List<Video>) {
        ensureServiceStarted()

        videos.forEach {
            downloadTracker.startDownload(it.name, it.videoUrl.toUri(), null)
        }
    }

    fun downloadMultimedia(multimedia: List<Multimedia>) {
        ensureServiceStarted()

        multimedia.forEach {
            // Example: "video/mp4" gives "video" and "mp4", and "mp4" becomes the override extension.
            // Without "/" the second part is empty, so the item is skipped.
            val mediaType = it.fileType.split("/")[0]
            val subtype = it.fileType.split("/").getOrElse(1) { "" }

            // Both parts must be in the known lists: mediaTypes for the first part and
            // getNonCacheableValues for the subtype.
            if (mediaTypes.contains(mediaType) && getNonCacheableValues().contains(subtype)) {
                val fileExtension = it.fileType.split("/")[1]
                downloadTracker.startDownload(it.name, it.url.toUri(), fileExtension)
            }
        }
    }
}
