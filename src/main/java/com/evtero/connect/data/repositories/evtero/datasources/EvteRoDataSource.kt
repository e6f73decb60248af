package com.evtero.connect.data.repositories.evtero.datasources

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import k.b.a
import m.b0

/**
 * Has a remote and a mock implementation; the repository receives one through its constructor.
 */
interface EvteRoDataSource {
    suspend fun getSession(token: String): a<DSError, XtreamSession>
    suspend fun sendFeedback(token: String, rating: Feedback, contentId: String): a<DSError, b0>
}
