/*
 * Maps the JSON strings live and premoderated to constants; UNKNOWN keeps its own name.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.Json

enum class Mode {
    UNKNOWN,
    @Json(name = "live")
    LIVE,
    @Json(name = "premoderated")
    PREMODERATED
}
