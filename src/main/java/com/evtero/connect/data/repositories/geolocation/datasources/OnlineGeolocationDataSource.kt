/*
 * Reads the location from GeolocationService. saveLocation and clearLocation do nothing, because
 * this source keeps no store.
 */
package com.evtero.connect.data.repositories.geolocation.datasources

import arrow.core.Either
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.geolocation.Geolocation
import com.evtero.connect.data.network.services.GeolocationService

class OnlineGeolocationDataSource(private val service: GeolocationService) : GeolocationDataSource {
    override suspend fun saveLocation(geolocation: Geolocation) {}

    /**
     * Anything the service call throws is caught and turned into a Left through
     * DSError.fromThrowable, so it does not propagate to the caller.
     */
    override suspend fun getLocation(): Either<DSError, Geolocation> = Either.catch(
        { DSError.fromThrowable(it) }
    ) {
        service.getGeolocation()
    }

    override suspend fun clearLocation() {}

}
