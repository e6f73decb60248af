/*
 * Downloads every Video constant on the IO dispatcher. Callers pass nothing, so the set of videos
 * changes only when the Video enum does.
 */
package com.evtero.connect.usecases.multimedia

import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.ui.player.ExoDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartVideosDownloadUseCase(
    private val exoDownloader: ExoDownloader
) {
    suspend fun startVideosDownload() =
        withContext(Dispatchers.IO) {
            exoDownloader.downloadVideos(Video.values().toList())
        }
}
