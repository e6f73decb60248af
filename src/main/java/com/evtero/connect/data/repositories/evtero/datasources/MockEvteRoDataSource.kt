package com.evtero.connect.data.repositories.evtero.datasources

import com.evtero.connect.data.MockHelper
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import k.b.a
import m.b0

/**
 * Serves the session from MockHelper instead of the network.
 */
class MockEvteRoDataSource(private val mockHelper: MockHelper) : EvteRoDataSource {

    /**
     * The token is never read, so it has no effect on what loadSession returns.
     */
    override suspend fun getSession(token: String): a<DSError, XtreamSession> {
        // Runs the block and maps anything it throws to a DSError
        return a.a_4.a({ DSError.fromThrowable(it) }) { mockHelper.loadSession() }
    }

    override suspend fun sendFeedback(
        token: String,
        rating: Feedback,
        contentId: String
    ): a<DSError, b0> {
        TODO("not implemented")
    }
}
