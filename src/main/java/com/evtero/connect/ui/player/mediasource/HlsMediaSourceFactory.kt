/*
 * Builds an ExoPlayer source for HLS streams, either from a stored download request or by fetching
 * the playlist over the network with the default data source factory from Koin.
 */
package com.evtero.connect.ui.player.mediasource

import android.content.Context
import android.net.Uri
import com.evtero.connect.ui.player.ExoDownloader
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.qualifier.named

class HlsMediaSourceFactory(private val isCached: Boolean): MediaSourceFactory, KoinComponent {

    override fun createMediaSource(context: Context, uri: Uri): MediaSource {
        val dataSourceFactory = get<DefaultDataSourceFactory>(named("defaultDataSourceFactory"))
        return if (isCached) {
            val exoDownloader: ExoDownloader = get()
            // The non-null assertion throws if the tracker has no download request for this URI,
            // so cached playback needs the stream registered first.
            val downloadRequest = exoDownloader.downloadTracker.getDownloadRequest(uri)!!
            DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory)
        } else {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        }
    }
}
