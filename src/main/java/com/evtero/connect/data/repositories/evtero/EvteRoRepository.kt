/*
 * Declares suspend calls that fetch an XtreamSession and post feedback for a token; each failure
 * comes back as a DSError Left rather than being thrown.
 */
package com.evtero.connect.data.repositories.evtero

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import arrow.core.Either
import okhttp3.ResponseBody

interface EvteRoRepository {
    suspend fun getSession(token: String): Either<DSError, XtreamSession>
    suspend fun sendFeedback(token: String, rating: Feedback, notes: String): Either<DSError, ResponseBody>
}
