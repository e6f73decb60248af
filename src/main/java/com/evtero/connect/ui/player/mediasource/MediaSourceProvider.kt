/*
 * Picks the media source factory by content type: remote video uses HLS, every other type uses
 * progressive playback.
 */
package com.evtero.connect.ui.player.mediasource

import com.evtero.connect.data.dto.tokbox.Type

class MediaSourceProvider {
	companion object {
		fun createFactory(type: Type, isCached: Boolean): MediaSourceFactory {
			return when (type) {
				Type.REMOTE_VIDEO -> HlsMediaSourceFactory(isCached)
				else -> DefaultMediaSourceFactory(isCached)
			}
		}
	}
}
