/*
 * Queue states, with UNKNOWN first, then QUEUED, REJECTED and ALLOWED.
 */
package com.evtero.connect.data.dto.tokbox

enum class Queue {
    UNKNOWN,
    QUEUED,
    REJECTED,
    ALLOWED
}
