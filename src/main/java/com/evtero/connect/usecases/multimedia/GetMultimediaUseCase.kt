/*
 * Fetches one session's multimedia list from the repository and returns its Either untouched, with
 * a DSError on the left or the list on the right.
 */
package com.evtero.connect.usecases.multimedia

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.repositories.firebase.FirebaseRepository
import arrow.core.Either

class GetMultimediaUseCase(
    private val repository: FirebaseRepository
) {
    suspend fun getMultimedia(sessionId: String): Either<DSError, List<Multimedia>> =
        repository.getMultimedia(sessionId)
}
