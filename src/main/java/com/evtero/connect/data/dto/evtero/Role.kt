/*
 * Pairs a RoleType and a Mode, read from the JSON keys name and mode, and is parcelable.
 */
package com.evtero.connect.data.dto.evtero

import android.os.Parcelable
import com.evtero.connect.data.dto.tokbox.Mode
import com.evtero.connect.data.dto.tokbox.RoleType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * Neither field has a default, so both keys must appear in the JSON.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class Role(
    @Json(name = "name") val type: RoleType,
    @Json(name = "mode") val mode: Mode
): Parcelable
