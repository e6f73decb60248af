/*
 * Builds the Koin module that wires ExoPlayer playback and offline downloads around one shared
 * SimpleCache in a downloads folder under the app cache directory. A single user agent feeds the
 * HTTP data source factories, which act as upstream sources for that cache. Downloads write into
 * the cache through a CacheDataSource.Factory used by the DownloadManager. Playback reads from the
 * cache through a CacheDataSourceFactory and falls back to the network on a miss. Singles share
 * one cache, database and download manager across the app, while factory definitions build a fresh
 * player, bandwidth meter or HTTP factory on every lookup.
 */
package com.evtero.connect.di.providers

import com.evtero.connect.R
import com.evtero.connect.ui.player.DownloadTracker
import com.evtero.connect.ui.player.DsExoPlayer
import com.evtero.connect.ui.player.ExoDownloader
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

import java.io.File

object ExoplayerProvider : ModuleProvider {
	override fun getModule(): Module = module {

		// Built once from the app name string, so every HTTP factory here sends the same user
		// agent.
		single(named("userAgent")) { Util.getUserAgent(
			androidContext(),
			androidContext().getString(R.string.app_name)
		) }

		factory { DefaultBandwidthMeter.Builder(androidContext()).build() }

		// DataSource factories
		factory(named("defaultDataSourceFactory")) {
			val context = androidContext()
			val userAgent: String = get(named("userAgent"))
			// One meter instance goes to both the outer factory and the HTTP factory, so both
			// report transfers to the same meter.
			val bandwidthMeter: DefaultBandwidthMeter = get()
			DefaultDataSourceFactory(context, bandwidthMeter, DefaultHttpDataSourceFactory(userAgent, bandwidthMeter))
		}
		// Resolves to a DefaultDataSourceFactory with no transfer listener, wrapping the unnamed
		// DataSource.Factory declared below, so it can serve local URIs as well as HTTP.
		factory(named("defaultHttpDataSourceFactory")) { DefaultDataSourceFactory(
			androidContext(), null, get<DataSource.Factory>()
		) }

		// Downloads
		single(named("downloadDirectory")) { androidContext().cacheDir }
		// For example, content lands in <cacheDir>/downloads.
		single(named("downloadContentDirectory")) { File(get<File>(named("downloadDirectory")), "downloads") }
		// Downloads stay until they are removed: an evictor must not drop content the download index
		// still marks completed.
		single<CacheEvictor> { NoOpCacheEvictor() }
		single<DatabaseProvider> { ExoDatabaseProvider(androidContext()) }
		// Kept single because SimpleCache locks its folder, and a second instance on the same
		// folder fails; download writes and playback reads both use this object.
		single<Cache> { SimpleCache(get<File>(named("downloadContentDirectory")), get<CacheEvictor>(), get<DatabaseProvider>()) }
		single { DefaultDownloadIndex(get<DatabaseProvider>()) }
		// A plain HTTP source with no bandwidth listener; as a factory, each lookup gets a new
		// instance.
		factory<DataSource.Factory> { DefaultHttpDataSourceFactory(get<String>(named("userAgent")), null) }
		// Download path: fetches over HTTP and stores what it fetches in the shared cache.
		single { CacheDataSource.Factory().setCache(get<Cache>()).setUpstreamDataSourceFactory(get<DataSource.Factory>()) }
		single { DefaultDownloaderFactory(get<CacheDataSource.Factory>()) }
		// Download state is persisted through the same DatabaseProvider that the cache uses.
		single { DownloadManager(androidContext(), get<DefaultDownloadIndex>(), get<DefaultDownloaderFactory>()) }
		single { FileDataSource.Factory() }
		// Playback path: reads cached files with FileDataSource and fetches misses upstream. The
		// null sink keeps playback from writing to the cache, and FLAG_IGNORE_CACHE_ON_ERROR
		// bypasses the cache after a read error.
		single { CacheDataSourceFactory(
			get<Cache>(),
			get<DefaultDataSourceFactory>(named("defaultHttpDataSourceFactory")),
			get<FileDataSource.Factory>(),
			null,
			CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
			null
		) }

		single { DownloadTracker(androidContext(), get(), get())  }
		single { ExoDownloader(androidContext(), get(), get()) }
		factory { SimpleExoPlayer.Builder(androidContext(), DefaultRenderersFactory(androidContext())).build() }
		// Callers must pass the PlayerView as a Koin parameter, and each lookup builds a new
		// DsExoPlayer.
		factory { (view: PlayerView) -> DsExoPlayer(androidContext(), get(), view) }
	}
}
