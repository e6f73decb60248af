/*
 * Fetches a session's multimedia from the network service, turning an exception thrown by the call
 * into a DSError Left value instead of letting it propagate.
 */
package com.evtero.connect.data.repositories.firebase.datasources

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.network.services.FirebaseService
import arrow.core.Either

class RemoteFirebaseDataSource(
    private val service: FirebaseService
) : FirebaseDataSource {

    override suspend fun getMultimedia(sessionId: String): Either<DSError, List<Multimedia>> =
        Either.catch({ DSError.fromThrowable(it) }) {
            service.getMultimedia(sessionId)
        }
}
