package com.evtero.connect.ui.player

import android.content.Context
import android.net.Uri
import android.os.Handler

import java.io.IOException
import java.util.Collections

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util

import timber.log.Timber

/* A utility for downloading streams */
class DownloadTracker(
    private val context: Context,
    private val dataSourceFactory: DataSource.Factory,
    downloadManager: DownloadManager
) : DownloadManager.Listener {
    /**
     * Keyed by request.uri, so getDownload and isDownloaded find an entry only when that value
     * equals the Uri the caller passes.
     */
    val downloads = HashMap<Uri, Download>()
    private val downloadIndex: DownloadIndex = downloadManager.downloadIndex

    init {
        // The listener is registered before the index is read, and from then on it keeps the map
        // in step with the manager.
        downloadManager.addListener(DownloadManagerListener())
        // If reading the index throws IOException, the error is logged and the map keeps only the
        // entries read before the failure.
        try {
            downloadIndex.getDownloads().use { loadedDownloads ->
                while (loadedDownloads.moveToNext()) {
                    val download = loadedDownloads.download
                    downloads[download.request.uri] = download
                }
            }
        } catch (e: IOException) {
            Timber.w(e)
        }
    }

    private fun getDownload(uri: Uri?): Download? {
        return downloads[uri]
    }

    fun startDownload(name: String, uri: Uri, overrideExtension: String?) {
        // URIs already tracked in a state other than STATE_FAILED are skipped, so a repeated call does not
        // queue the same content twice.
        if (!isDownloaded(uri)) {
            val renderersFactory = DefaultRenderersFactory(context)
            val contentType = Util.inferContentType(uri, overrideExtension)
            // C.TYPE_DASH, _SS, _HLS and _OTHER map to dash, ss, hls and progressive; any other value throws
            // IllegalStateException.
            val downloadHelper: DownloadHelper = when (contentType) {
                C.TYPE_DASH -> DownloadHelper.forDash(
                    context, uri, dataSourceFactory, renderersFactory
                )
                C.TYPE_SS -> DownloadHelper.forSmoothStreaming(
                    context, uri, dataSourceFactory, renderersFactory
                )
                C.TYPE_HLS -> DownloadHelper.forHls(
                    context, uri, dataSourceFactory, renderersFactory
                )
                // Progressive content gets no media source and an empty renderer array, so no
                // track selection happens for it.
                C.TYPE_OTHER -> DownloadHelper.forProgressive(context, uri)
                else -> throw IllegalStateException("Unsupported type: $contentType")
            }

            val callback: DownloadHelper.Callback = object : DownloadHelper.Callback {
                override fun onPrepared(helper: DownloadHelper) {
                    // With no media source there are no periods, so both the reselection loop and
                    // the stream-key path are skipped.
                    val mediaPeriodCount: Int = downloadHelper.periodCount
                    if (mediaPeriodCount > 0) {
                        for (periodIndex in 0 until mediaPeriodCount) {
                            // Earlier selections for every renderer are cleared first, so
                            // addTrackSelection starts from an empty selection.
                            downloadHelper.clearTrackSelections(periodIndex)
                            // Reselect the tracks of this period with the default parameters
                            val parameters = DownloadHelper.getDefaultTrackSelectorParameters(context)
                            downloadHelper.addTrackSelection(periodIndex, parameters)
                        }
                    }
                    val data: ByteArray? = Util.getUtf8Bytes(name)
                    val request: DownloadRequest = downloadHelper.getDownloadRequest(data)

                    // Stop reason 0 is sent with every new request.
                    DownloadService.sendAddDownload(
                        context, DsDownloadService::class.java, request, false
                    )
                    // The helper is released on both success and failure; neither path reuses it.
                    downloadHelper.release()
                }

                override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                    Timber.e(
                        e,
                        "Failed to start download"
                    )
                    downloadHelper.release()
                }
            }
            // Prepare the helper; without a media source the callback is posted right away
            downloadHelper.prepare(callback)
        }
    }

    fun isDownloaded(uri: Uri): Boolean {
        val download = getDownload(uri)
        // Any tracked entry counts unless its state is STATE_FAILED.
        return download != null && download.state != Download.STATE_FAILED
    }

    fun removeAllDownloads() {
        // The map is not changed here; entries leave it only when the listener's onDownloadRemoved fires.
        for (entry in downloads.entries) {
            val download = entry.value
            val id = download.request.id
            DownloadService.sendRemoveDownload(
                context,
                DsDownloadService::class.java, id, false
            )
        }
    }

    fun getDownloadRequest(uri: Uri): DownloadRequest? {
        val download = getDownload(uri)
        // Uses the same filter as isDownloaded, so the two always agree.
        return if (download != null && download.state != Download.STATE_FAILED) {
            download.request
        } else null
    }

    inner class DownloadManagerListener : DownloadManager.Listener {
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            downloads[download.request.uri] = download
        }

        override fun onDownloadRemoved(
            downloadManager: DownloadManager,
            download: Download
        ) {
            downloads.remove(download.request.uri)
        }
    }
}
