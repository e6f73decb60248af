/*
 * Pairs a required stream id with an enabled flag that defaults to false.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Audio(
    @Json(name = "stream_id")
    val streamId: String,
    @Json(name = "enabled")
    val isEnabled: Boolean = false
)
