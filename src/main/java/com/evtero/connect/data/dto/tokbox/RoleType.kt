/*
 * Role types whose Json names repeat the constant names, plus a lookup by name.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.Json

enum class RoleType {
    UNKNOWN,
    @Json(name = "COLLABORATOR") COLLABORATOR,
    @Json(name = "PREMODERATOR") PREMODERATOR,
    @Json(name = "DIGITAL_STUDIO") DIGITAL_STUDIO;

    companion object {
        private val map = values().associateBy { it.name }
        /**
         * Exact, case-sensitive lookup by constant name; null or unmatched input returns UNKNOWN.
         */
        fun fromName(name: String?) = map[name] ?: UNKNOWN
    }
}
