package com.evtero.connect.usecases

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.repositories.evtero.EvteRoRepository
import k.b.a
import m.b0

class SendFeedbackUseCase(
    private val repository: EvteRoRepository
) {
    /**
     * Arguments go to the repository unchanged; the token is not checked or stored here.
     */
    suspend fun sendFeedback(
        sessionId: String,
        feedback: Feedback,
        token: String
    ): a<DSError, b0> = repository.sendFeedback(sessionId, feedback, token)
}
