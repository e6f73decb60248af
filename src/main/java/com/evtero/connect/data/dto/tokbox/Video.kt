/*
 * Holds one video stream entry parsed from JSON; stream_id is required, and both flags default to
 * false when absent.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Video(
    @Json(name = "stream_id") val streamId: String,
    @Json(name = "enabled") val isEnabled: Boolean = false,
    @Json(name = "mainCamera") val isMainCamera: Boolean = false
)
