/*
 * The contract shared by the cache, online and sensor sources: store, drop and read a location,
 * with failed reads returned as DSError.
 */
package com.evtero.connect.data.repositories.geolocation.datasources

import arrow.core.Either
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.geolocation.Geolocation

interface GeolocationDataSource {
    suspend fun saveLocation(geolocation: Geolocation)
    suspend fun clearLocation()
    suspend fun getLocation(): Either<DSError, Geolocation>
}
