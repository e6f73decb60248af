package com.evtero.connect.data.repositories.firebase.datasources

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.tokbox.Multimedia
import arrow.core.Either

interface FirebaseDataSource {

    /**
     * Source of a session's multimedia, called unchanged by the repository.
     */
    suspend fun getMultimedia(sessionId: String): Either<DSError, List<Multimedia>>
}
