@file:JvmName("DsExoPlayerKt")

package com.evtero.connect.ui.player

/**
 * setVolume uses its own literals 1f and 0.2f, so changing these constants has no effect there.
 */
const val VOLUME_FULL = 1f
const val VOLUME_DULL = 0.2f
