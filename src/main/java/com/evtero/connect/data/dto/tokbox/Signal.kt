/*
 * Enumerates the signal kinds exchanged in a Tokbox session. Each kind has a JSON name equal to
 * its constant name, and UNKNOWN is the fallback. A constant can also carry the signal's payload
 * and the sender's connection.
 */
package com.evtero.connect.data.dto.tokbox

import com.opentok.android.Connection

import com.squareup.moshi.Json

/**
 * Each enum constant is a single shared instance, so data and connection set on one constant are
 * seen by every holder of that constant until they are overwritten.
 */
enum class Signal(var data: String? = null, var connection: Connection? = null) {

    UNKNOWN,
    @Json(name = "XT_ON_SESSION_ENDED") XT_ON_SESSION_ENDED,
    @Json(name = "XT_ON_STREAM_REMOVED") XT_ON_STREAM_REMOVED,
    @Json(name = "XT_ON_COLLABORATOR_APPROVED") XT_ON_COLLABORATOR_APPROVED,
    @Json(name = "XT_ON_COLLABORATOR_REJECTED") XT_ON_COLLABORATOR_REJECTED,
    @Json(name = "XT_ON_PRODUCTION_UPDATED") XT_ON_PRODUCTION_UPDATED,
    @Json(name = "XT_ON_STREAM_NAME_REQUESTED") XT_ON_STREAM_NAME_REQUESTED,
    @Json(name = "XT_QUEUE_ROLE_REQUESTED") XT_QUEUE_ROLE_REQUESTED,
    @Json(name = "XT_QUEUE_COLLABORATOR_QUEUED") XT_QUEUE_COLLABORATOR_QUEUED,
    @Json(name = "XT_QUEUE_COLLABORATOR_REJECTED") XT_QUEUE_COLLABORATOR_REJECTED,
    @Json(name = "XT_QUEUE_COLLABORATOR_ALLOWED") XT_QUEUE_COLLABORATOR_ALLOWED,
    @Json(name = "XT_QUEUE_ROLE") XT_QUEUE_ROLE,
    @Json(name = "XT_STREAM_LOCATION") XT_STREAM_LOCATION,
    @Json(name = "XT_ON_STREAM_NAME_UPDATED") XT_ON_STREAM_NAME_UPDATED,
    @Json(name = "XT_ON_STREAM_IDENTITY_REQUESTED") XT_ON_STREAM_IDENTITY_REQUESTED,
    @Json(name = "XT_STREAM_IDENTITY") XT_STREAM_IDENTITY,
    @Json(name = "XT_LOCK_STREAM_NAME") XT_LOCK_STREAM_NAME,
    @Json(name = "XT_INTERCOM_ON") XT_INTERCOM_ON,
    @Json(name = "XT_INTERCOM_OFF") XT_INTERCOM_OFF,
    @Json(name = "XT_ON_CLEAR_PRODUCTION") XT_ON_CLEAR_PRODUCTION,
    @Json(name = "EVENT_LIVE_START") EVENT_LIVE_START,
    @Json(name = "EVENT_LIVE_STOP") EVENT_LIVE_STOP,
    @Json(name = "XT_EVENT_UPDATE_MULTIMEDIA") XT_EVENT_UPDATE_MULTIMEDIA;

    companion object {

        private val map = Signal.values().associateBy(Signal::name)
        /**
         * Matching is exact and case-sensitive: fromName("XT_INTERCOM_ON") gives XT_INTERCOM_ON,
         * while "xt_intercom_on" or any unlisted string gives UNKNOWN.
         */
        fun fromName(value: String) = map[value] ?: UNKNOWN
    }
}
