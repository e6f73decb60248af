package com.evtero.connect.usecases.signals

import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.dto.tokbox.SignalLocation
import com.evtero.connect.data.repositories.geolocation.GeolocationRepository
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.opentok.android.Connection
import com.squareup.moshi.Moshi
import arrow.core.Either
import timber.log.Timber

class SendSignalLocationUseCase(
    private val tokboxRepository: TokboxRepository,
    private val geolocationRepository: GeolocationRepository,
    private val moshi: Moshi
) {

    suspend fun execute(connection: Connection) {
        // Only Either.Right sends a signal; Either.Left only logs, and any other result does nothing.
        when (val result = geolocationRepository.getLocation(false)) {
            is Either.Right -> {
                Timber.d("Send location")
                // The payload pairs this client's stream id with result.b, so receivers can match
                // the location to a stream.
                val location = SignalLocation(
                    tokboxRepository.getPublisherStreamId(),
                    result.b
                )
                val signal = Signal.XT_STREAM_LOCATION
                // Serialised with the shared Moshi instance, so the JSON field names follow
                // SignalLocation's adapter.
                signal.data = moshi.adapter(SignalLocation::class.java).toJson(location)
                tokboxRepository.sendSignal(signal, connection)
            }
            is Either.Left -> {
                Timber.d(result.a)
            }
        }
    }
}
