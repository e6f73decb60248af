package com.evtero.connect.usecases

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.repositories.evtero.EvteRoRepository
import arrow.core.Either
import okhttp3.ResponseBody

class SendFeedbackUseCase(
    private val repository: EvteRoRepository
) {
    /**
     * Arguments go to the repository unchanged; the notes are not checked or stored here.
     */
    suspend fun sendFeedback(
        sessionId: String,
        feedback: Feedback,
        notes: String
    ): Either<DSError, ResponseBody> = repository.sendFeedback(sessionId, feedback, notes)
}
