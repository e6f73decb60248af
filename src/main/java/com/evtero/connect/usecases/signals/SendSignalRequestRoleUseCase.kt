/*
 * Asks one connection for a queue role by sending the role-request signal through the Tokbox
 * repository, with no data set here.
 */
package com.evtero.connect.usecases.signals

import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.opentok.android.Connection

class SendSignalRequestRoleUseCase(private val tokboxRepository: TokboxRepository) {

    fun sendRoleRequest(connection: Connection) {
        val signal = Signal.XT_QUEUE_ROLE_REQUESTED
        tokboxRepository.sendSignal(signal, connection)
    }
}
