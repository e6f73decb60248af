/*
 * Builds a progressive (non-adaptive) ExoPlayer media source for a URI, reading either through the
 * cache or straight from the default data source. Both data source factories come from Koin, so
 * the dependency graph must define them.
 */
package com.evtero.connect.ui.player.mediasource

import android.content.Context
import android.net.Uri
import com.evtero.connect.ui.player.ExoDownloader
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.qualifier.named

class DefaultMediaSourceFactory(private val isCached: Boolean) : MediaSourceFactory, KoinComponent {

    override fun createMediaSource(context: Context, uri: Uri): MediaSource {
        val dataSourceFactory: DefaultDataSourceFactory = get(named("defaultDataSourceFactory"))
        return when {
            isCached -> {
                val exoDownloader: ExoDownloader = get()
                // The non-null assertion throws when the download tracker holds no request for
                // this URI, so the cached path needs the media registered for download first.
                val downloadRequest = exoDownloader.downloadTracker.getDownloadRequest(uri)!!
                // Cached playback reads through the cache data source and plays the item described
                // by the stored request, not the raw URI.
                ProgressiveMediaSource.Factory(get<CacheDataSourceFactory>(), DefaultExtractorsFactory()).createMediaSource(downloadRequest.toMediaItem())
            }
            else -> ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(uri)
        }
    }
}
