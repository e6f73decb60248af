/*
 * Media kinds with lowercase JSON names; UNKNOWN lacks @Json, so Moshi uses "UNKNOWN".
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.Json

enum class Type {
    UNKNOWN,
    @Json(name = "video") VIDEO,
    @Json(name = "audio") AUDIO,
    @Json(name = "jingle") JINGLE,
    @Json(name = "image") IMAGE,
    @Json(name = "remotevideo") REMOTE_VIDEO,
}
