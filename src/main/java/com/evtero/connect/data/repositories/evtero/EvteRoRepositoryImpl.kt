/*
 * Implements the repository by handing each call to an EvteRoDataSource on the IO dispatcher.
 * Arguments and the Either result pass through unchanged, so callers may invoke it from any
 * coroutine context.
 */
package com.evtero.connect.data.repositories.evtero

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.repositories.evtero.datasources.EvteRoDataSource
import arrow.core.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

class EvteRoRepositoryImpl(
    private val dataSource: EvteRoDataSource
) : EvteRoRepository {

    override suspend fun getSession(token: String): Either<DSError, XtreamSession> {
        // Moves the data source's possibly blocking work off the caller's thread; the coroutine
        // suspends until that work returns.
        return withContext(Dispatchers.IO) {
            dataSource.getSession(token)
        }
    }

    override suspend fun sendFeedback(
        token: String,
        rating: Feedback,
        notes: String
    ): Either<DSError, ResponseBody> {
        return withContext(Dispatchers.IO) {
            dataSource.sendFeedback(token, rating, notes)
        }
    }
}
