package com.evtero.connect.usecases

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.RoleType
import com.evtero.connect.data.repositories.evtero.EvteRoRepository
import arrow.core.Either

class GetSessionUseCase(private val repository: EvteRoRepository) {
    suspend fun getSession(sessionId: String): Either<DSError, XtreamSession> =
        when(val result = repository.getSession(sessionId)) {
            is Either.Left -> result
            // Only collaborators may use the session
            is Either.Right -> when(result.b.role.type) {
                // Any role other than COLLABORATOR turns the fetched session into an UNAUTHORIZED
                // DSError; Either.Left results are returned as they come.
                RoleType.COLLABORATOR -> result
                else -> Either.left(DSError(DSError.Type.UNAUTHORIZED))
            }
        }
}
