/*
 * Holds a latitude and longitude, with an optional city and accuracy, read from and written to
 * JSON keys of the same names.
 */
package com.evtero.connect.data.dto.geolocation

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Geolocation(
    @Json(name = "latitude")
    val latitude: Double,
    @Json(name = "longitude")
    val longitude: Double,
    @Json(name = "city")
    var city: String = "",
    @Json(name = "accuracy")
    val accuracy: Float = 0f
)
