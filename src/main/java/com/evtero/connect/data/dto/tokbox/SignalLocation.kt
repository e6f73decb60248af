package com.evtero.connect.data.dto.tokbox

import com.evtero.connect.data.dto.geolocation.Geolocation

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data of a Tokbox signal
 */
@JsonClass(generateAdapter = true)
data class SignalLocation(
    @Json(name = "streamId") val streamId: String,
    @Json(name = "position") val position: Geolocation
)
