/*
 * Abstracts where session and feedback data come from, so the repository can be given either the
 * mock or the remote source behind the same Either-returning calls.
 */
package com.evtero.connect.data.repositories.evtero.datasources

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import arrow.core.Either
import okhttp3.ResponseBody

interface EvteRoDataSource {
    suspend fun getSession(token: String): Either<DSError, XtreamSession>
    suspend fun sendFeedback(token: String, rating: Feedback, notes: String): Either<DSError, ResponseBody>
}
