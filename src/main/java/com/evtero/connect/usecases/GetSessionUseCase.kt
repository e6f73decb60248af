package com.evtero.connect.usecases

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.RoleType
import com.evtero.connect.data.repositories.evtero.EvteRoRepository
import k.b.a

class GetSessionUseCase(private val repository: EvteRoRepository) {
    suspend fun getSession(sessionId: String): a<DSError, XtreamSession> =
        when(val result = repository.getSession(sessionId)) {
            is a.b -> result
            // Only collaborators may use the session
            is a.c -> when(result.a().role.type) {
                // Any role other than COLLABORATOR turns the fetched session into an UNAUTHORIZED
                // DSError; a.b results are returned as they come.
                RoleType.COLLABORATOR -> result
                else -> a.a(DSError(DSError.Type.UNAUTHORIZED))
            }
        }
}
