/*
 * Keeps the most recent Geolocation in memory. saveLocation overwrites it and clearLocation drops
 * it. getLocation returns it as Right, or a NO_LOCATION error when nothing is held.
 */
package com.evtero.connect.data.repositories.geolocation.datasources

import arrow.core.Either
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.geolocation.Geolocation

class CacheGeolocationDataSource : GeolocationDataSource {
    private var location: Geolocation? = null

    override suspend fun saveLocation(geolocation: Geolocation) {
        location = geolocation
    }

    override suspend fun getLocation(): Either<DSError, Geolocation> =
        location?.let { Either.right(it) } ?: Either.left(DSError(DSError.Type.NO_LOCATION))

    override suspend fun clearLocation() {
        location = null
    }
}
