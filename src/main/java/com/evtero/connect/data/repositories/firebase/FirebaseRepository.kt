package com.evtero.connect.data.repositories.firebase

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.tokbox.Multimedia
import arrow.core.Either

interface FirebaseRepository {

    /**
     * Fetches multimedia for one session, with DSError as the error type of the result.
     */
    suspend fun getMultimedia(sessionId: String): Either<DSError, List<Multimedia>>
}
