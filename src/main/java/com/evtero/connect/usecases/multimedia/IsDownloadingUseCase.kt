/*
 * Asks the downloader on every call whether it has downloads; nothing is cached here.
 */
package com.evtero.connect.usecases.multimedia

import com.evtero.connect.ui.player.ExoDownloader

class IsDownloadingUseCase(
    private val exoDownloader: ExoDownloader
) {
    fun isDownloading() = exoDownloader.hasDownloads()
}
