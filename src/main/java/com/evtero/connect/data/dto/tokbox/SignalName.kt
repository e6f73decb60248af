package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data of a Tokbox signal
 */
@JsonClass(generateAdapter = true)
data class SignalName(
    @Json(name = "streamId") val streamId: String,
    @Json(name = "name") val name: String
)
