/*
 * Removes all downloads on the IO dispatcher and suspends the caller until the removal call
 * returns.
 */
package com.evtero.connect.usecases.multimedia

import com.evtero.connect.ui.player.ExoDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StopDownloadsUseCase(
    private val exoDownloader: ExoDownloader
) {
    suspend fun stopDownloads() = withContext(Dispatchers.IO) { exoDownloader.removeAllDownloads() }
}
