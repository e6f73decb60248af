/*
 * Tells one connection a queue role by sending the queue-role signal, with the RoleType's name as
 * its text data, through the Tokbox repository.
 */
package com.evtero.connect.usecases.signals

import com.evtero.connect.data.dto.tokbox.RoleType
import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.opentok.android.Connection

class SendSignalRoleUseCase(private val tokboxRepository: TokboxRepository) {

    fun sendRole(type: RoleType, connection: Connection) {
        val signal = Signal.XT_QUEUE_ROLE
        signal.data = type.name
        tokboxRepository.sendSignal(signal, connection)
    }
}
