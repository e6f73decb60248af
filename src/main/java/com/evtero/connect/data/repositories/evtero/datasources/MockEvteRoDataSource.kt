/*
 * Serves a session loaded through MockHelper instead of the network, and ignores the token. Any
 * failure while loading becomes a DSError Left.
 */
package com.evtero.connect.data.repositories.evtero.datasources

import com.evtero.connect.data.MockHelper
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import arrow.core.Either
import okhttp3.ResponseBody

/**
 * Holds no state of its own; each call reads through mockHelper.
 */
class MockEvteRoDataSource(private val mockHelper: MockHelper) : EvteRoDataSource {

    override suspend fun getSession(token: String): Either<DSError, XtreamSession> {
        // Runs the block and maps anything it throws to a DSError
        return Either.catch({ DSError.fromThrowable(it) }) { mockHelper.loadSession() }
    }

    override suspend fun sendFeedback(
        token: String,
        rating: Feedback,
        notes: String
    ): Either<DSError, ResponseBody> {
        TODO("not implemented")
    }
}
