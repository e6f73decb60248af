package com.evtero.connect.ui.player

import android.content.Context
import android.net.Uri
import android.os.Handler

import java.io.IOException
import java.util.Collections

import l.d.a.a.i1.c0
import l.d.a.a.i1.d0
import l.d.a.a.i1.k_2
import l.d.a.a.i1.p_2
import l.d.a.a.i1.q_2
import l.d.a.a.i1.t
import l.d.a.a.i1.u
import l.d.a.a.m1.c
import l.d.a.a.m1.g_2
import l.d.a.a.m1.j_2
import l.d.a.a.o1.m_2
import l.d.a.a.p1.i0
import l.d.a.a.s
import l.d.a.a.y

import q.a.a

/* A utility for downloading streams */
class DownloadTracker(
    private val context: Context,
    private val dataSourceFactory: m_2.a,
    downloadManager: q_2
) : q_2.d {
    /**
     * Keyed by download.a.h, so getDownload and isDownloaded find an entry only when that value
     * equals the Uri the caller passes.
     */
    val downloads = HashMap<Uri, l.d.a.a.i1.m_2>()
    private val downloadIndex: d0 = downloadManager.b_4

    init {
        // The listener is registered before the index is read, and from then on it keeps the map
        // in step with the manager.
        downloadManager.e.add(DownloadManagerListener())
        // If reading the index throws IOException, the error is logged and the map keeps only the
        // entries read before the failure.
        try {
            (downloadIndex as k_2).a().use { loadedDownloads ->
                while (loadedDownloads.m()) {
                    val download = (loadedDownloads as k_2.b).a()
                    downloads[download.a.h] = download
                }
            }
        } catch (e: IOException) {
            a.c.c(e)
        }
    }

    private fun getDownload(uri: Uri?): l.d.a.a.i1.m_2? {
        return downloads[uri]
    }

    fun startDownload(name: String, uri: Uri, overrideExtension: String?) {
        // URIs already tracked with b_4 other than 4 are skipped, so a repeated call does not
        // queue the same content twice.
        if (!isDownloaded(uri)) {
            val renderersFactory: y = y(context)
            val contentType = i0.a(uri, overrideExtension)
            val downloadHelper: p_2
            // Content types 0 to 3 map to dash, ss, hls and progressive; any other value throws
            // IllegalStateException.
            downloadHelper = when (contentType) {
                0 -> p_2(
                    "dash", uri, null,
                    p_2.a(p_2.q, uri, dataSourceFactory, null, null),
                    p_2.a(context), i0.a(renderersFactory)
                )
                1 -> p_2(
                    "ss", uri, null,
                    p_2.a(p_2.r, uri, dataSourceFactory, null, null),
                    p_2.a(context), i0.a(renderersFactory)
                )
                2 -> p_2(
                    "hls", uri, null,
                    p_2.a(p_2.s, uri, dataSourceFactory, null, null),
                    p_2.a(context), i0.a(renderersFactory)
                )
                // Progressive content gets no media source and an empty renderer array, so no
                // track selection happens for it.
                3 -> p_2("progressive", uri, null, null, p_2.a(context), emptyArray<s>())
                else -> throw IllegalStateException("Unsupported type: $contentType")
            }

            val callback: p_2.b = object : p_2.b {
                override fun a(helper: p_2) {
                    // With no media source there are no periods, so both the reselection loop and
                    // the stream-key path are skipped.
                    var mediaPeriodCount: Int = if (downloadHelper.d_3 == null) {
                        0
                    } else {
                        k.b.b.c(downloadHelper.i)
                        downloadHelper.l_3.size
                    }
                    if (mediaPeriodCount > 0) {
                        for (periodIndex in 0 until mediaPeriodCount) {
                            k.b.b.c(downloadHelper.i)
                            for (rendererIndex in downloadHelper.f.indices) {
                                // Earlier selections for every renderer are cleared first, so
                                // a(periodIndex) starts from an empty selection.
                                downloadHelper.n[periodIndex][rendererIndex].clear()
                            }
                            // Reselect the tracks of this period with the default parameters
                            val parameters: c.d = p_2.a(context)
                            k.b.b.c(downloadHelper.i)
                            val trackSelector: c = downloadHelper.e
                            if (parameters == null) {
                                throw NullPointerException()
                            }
                            // getAndSet returns the previous parameters, so the listener runs only
                            // when the parameters actually change.
                            if (!trackSelector.e.getAndSet(parameters).equals(parameters)) {
                                val listener: j_2.a? = trackSelector.a
                                listener?.a()
                            }
                            downloadHelper.a(periodIndex)
                        }
                    }
                    val data: ByteArray? = i0.b(name)
                    val id: String = downloadHelper.b_4.toString()
                    val request: t
                    request = if (downloadHelper.d_3 == null) {
                        t(
                            id, downloadHelper.a_4, downloadHelper.b_4,
                            Collections.emptyList(), downloadHelper.c_3, data
                        )
                    } else {
                        k.b.b.c(downloadHelper.i)
                        var streamKeys: MutableList<c0> = ArrayList()
                        val trackSelections: MutableList<g_2> = ArrayList()
                        for (periodIndex in downloadHelper.n.indices) {
                            // Cleared for each period so one period's selections never feed the
                            // stream keys of the next; streamKeys collects the keys of all
                            // periods.
                            trackSelections.clear()
                            val rendererIndexCount: Int = downloadHelper.n[periodIndex].size
                            for (rendererIndex in 0 until rendererIndexCount) {
                                trackSelections.addAll(downloadHelper.n[periodIndex][rendererIndex])
                            }
                            streamKeys.addAll(
                                downloadHelper.k_3.n[periodIndex].a(
                                    trackSelections
                                )
                            )
                        }
                        t(
                            id, downloadHelper.a_4, downloadHelper.b_4,
                            streamKeys, downloadHelper.c_3, data
                        )
                    }

                    // Stop reason 0 is sent with every new request.
                    context.startService(
                        u.a(
                            context, DsDownloadService::class.java,
                            "com.google.android.exoplayer.downloadService.action.ADD_DOWNLOAD",
                            false
                        )
                            .putExtra("download_request", request)
                            .putExtra("stop_reason", 0)
                    )
                    // The helper is released on both success and failure; neither path reuses it.
                    downloadHelper.b()
                }

                override fun a(helper: p_2, e: IOException) {
                    a.c.a(
                        e,
                        "Failed to start download"
                    )
                    downloadHelper.b()
                }
            }
            // Prepare the helper; without a media source the callback is posted right away
            k.b.b.c(downloadHelper.j == null)
            downloadHelper.j = callback
            val mediaSource: l.d.a.a.k1.t? = downloadHelper.d_3
            if (mediaSource != null) {
                downloadHelper.k_3 = p_2.f_2(mediaSource, downloadHelper)
            } else {
                val handler: Handler = downloadHelper.h
                // Posting keeps the callback asynchronous, as it is when a media source has to be
                // prepared first.
                handler.post { downloadHelper.a(callback) }
            }
        }
    }

    fun isDownloaded(uri: Uri): Boolean {
        val download = getDownload(uri)
        // Any tracked entry counts unless its b_4 is 4.
        return download != null && download.b_4 != 4
    }

    fun removeAllDownloads() {
        // The map is not changed here; entries leave it only when the listener's b callback fires.
        for (entry in downloads.entries) {
            val download = entry.value
            val id = download.a.f
            u.a(
                context,
                u.a(
                    context, DsDownloadService::class.java,
                    "com.google.android.exoplayer.downloadService.action.REMOVE_DOWNLOAD", false
                )
                    .putExtra("content_id", id), false
            )
        }
    }

    fun getDownloadRequest(uri: Uri): t? {
        val download = getDownload(uri)
        // Uses the same filter as isDownloaded, so the two always agree.
        return if (download != null && download.b_4 != 4) {
            download.a
        } else null
    }

    inner class DownloadManagerListener : q_2.d {
        override fun a(downloadManager: q_2, download: l.d.a.a.i1.m_2) {
            downloads[download.a.h] = download
        }

        override fun b(
            downloadManager: q_2,
            download: l.d.a.a.i1.m_2
        ) {
            downloads.remove(download.a.h)
        }
    }
}
