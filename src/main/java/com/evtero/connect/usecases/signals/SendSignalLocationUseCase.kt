package com.evtero.connect.usecases.signals

import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.dto.tokbox.SignalLocation
import com.evtero.connect.data.repositories.geolocation.GeolocationRepository
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.opentok.android.Connection
import com.squareup.moshi.Moshi
import k.b.a as Result
import timber.log.Timber

class SendSignalLocationUseCase(
    private val tokboxRepository: TokboxRepository,
    private val geolocationRepository: GeolocationRepository,
    private val moshi: Moshi
) {

    suspend fun execute(connection: Connection) {
        // Only Result.c sends a signal; Result.b only logs, and any other result does nothing.
        when (val result = geolocationRepository.getLocation(false)) {
            is Result.c -> {
                Timber.d("Send location")
                // The payload pairs the current session id with result.a(), so receivers can match
                // the location to a session.
                val location = SignalLocation(
                    tokboxRepository.getSessionId(),
                    result.a()
                )
                val signal = Signal.XT_STREAM_LOCATION
                // Serialised with the shared Moshi instance, so the JSON field names follow
                // SignalLocation's adapter.
                signal.data = moshi.adapter(SignalLocation::class.java).toJson(location)
                tokboxRepository.sendSignal(signal, connection)
            }
            is Result.b -> {
                Timber.d(result.a())
            }
        }
    }
}
