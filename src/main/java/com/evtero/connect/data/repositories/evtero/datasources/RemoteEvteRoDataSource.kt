package com.evtero.connect.data.repositories.evtero.datasources

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.network.services.EvteRoService
import arrow.core.Either
import okhttp3.ResponseBody

/**
 * Each call forwards its arguments to EvteRoService unchanged; nothing is retried or cached
 * here.
 */
class RemoteEvteRoDataSource(private val service: EvteRoService) :
    EvteRoDataSource {

    override suspend fun getSession(token: String): Either<DSError, XtreamSession> {
        // Runs the request and maps anything it throws to a DSError
        return Either.catch({ DSError.fromThrowable(it) }) { service.getXtreamSession(token) }
    }

    override suspend fun sendFeedback(
        token: String,
        rating: Feedback,
        notes: String
    ): Either<DSError, ResponseBody> {
        // Uses the same error mapping as getSession, so feedback failures reach callers as DSError
        // rather than as thrown exceptions.
        return Either.catch({ DSError.fromThrowable(it) }) { service.submitFeedback(token, rating, notes) }
    }
}
