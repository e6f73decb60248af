/*
 * Passes the given multimedia list to the downloader on the IO dispatcher, so main-thread callers
 * suspend rather than block while it works.
 */
package com.evtero.connect.usecases.multimedia

import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.ui.player.ExoDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartMultimediaDownloadUseCase(
    private val exoDownloader: ExoDownloader
) {
    suspend fun startMultimediaDownload(multimedia: List<Multimedia>) =
        withContext(Dispatchers.IO) {
            exoDownloader.downloadMultimedia(multimedia)
        }
}
