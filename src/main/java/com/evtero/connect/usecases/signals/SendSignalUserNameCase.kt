package com.evtero.connect.usecases.signals

import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.dto.tokbox.SignalName
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.opentok.android.Connection
import com.squareup.moshi.Moshi

class SendSignalUserNameCase(
    private val tokboxRepository: TokboxRepository,
    private val moshi: Moshi
) {

    /**
     * The connection may be null and is passed to sendSignal unchanged.
     */
    fun sendUserName(userName: String, connection: Connection?) {
        val signal = Signal.XT_ON_STREAM_NAME_UPDATED
        // The stream id is sent with the name, so receivers can tell which stream the update
        // belongs to.
        val name = SignalName(tokboxRepository.getPublisherStreamId(), userName)
        signal.data = moshi.adapter(SignalName::class.java).toJson(name)
        tokboxRepository.sendSignal(signal, connection)
    }
}
