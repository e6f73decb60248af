/*
 * Holds optional terms, legal and privacy strings read from JSON, and is parcelable for passing
 * between Android components.
 */
package com.evtero.connect.data.dto.evtero

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * Every field defaults to null, so an absent key leaves that property null.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class Config constructor(
    @Json(name = "terms_url") val termsUrl: String? = null,
    @Json(name = "legal") val legal: String? = null,
    @Json(name = "privacy") val privacy: String? = null,
) : Parcelable
