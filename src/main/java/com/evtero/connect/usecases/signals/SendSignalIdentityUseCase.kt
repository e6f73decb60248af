/*
 * Sends the given user id to one connection as the data of the stream identity signal, through the
 * Tokbox repository.
 */
package com.evtero.connect.usecases.signals

import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.opentok.android.Connection

class SendSignalIdentityUseCase(private val tokboxRepository: TokboxRepository) {

    fun sendIdentity(userId: String, connection: Connection) {
        val signal = Signal.XT_STREAM_IDENTITY
        signal.data = userId
        tokboxRepository.sendSignal(signal, connection)
    }
}
