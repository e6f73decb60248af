/*
 * Common contract for turning a URI into an ExoPlayer media source.
 */
package com.evtero.connect.ui.player.mediasource

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource

interface MediaSourceFactory {

    fun createMediaSource(context: Context, uri: Uri): MediaSource
}
