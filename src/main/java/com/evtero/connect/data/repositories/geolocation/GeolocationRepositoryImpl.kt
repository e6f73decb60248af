/*
 * Resolves the device location from three sources: a cache, a sensor and an online lookup. Unless
 * a refresh is forced, a cached value is returned when present. Otherwise the sensor is read, and
 * only a missing-permission error from it falls back to the online source. A successful sensor or
 * online reading is saved to the cache, and all work runs on the IO dispatcher.
 */
package com.evtero.connect.data.repositories.geolocation

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.geolocation.Geolocation
import com.evtero.connect.data.repositories.geolocation.datasources.GeolocationDataSource
import arrow.core.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class GeolocationRepositoryImpl(
    private val cacheDataSource: GeolocationDataSource,
    private val onlineDataSource: GeolocationDataSource,
    private val sensorDataSource: GeolocationDataSource
) : GeolocationRepository {

    override suspend fun getLocation(forceRefresh: Boolean) = withContext(Dispatchers.IO) {
        if (forceRefresh) {
            getCurrentLocation()
        } else {
            // The lock serialises the cache read and any refill for non-forced callers, so their
            // fresh lookups after a cache miss run one at a time; forced refreshes skip the lock.
            mutex.withLock {
                cacheDataSource.getLocation().let {
                    when (it) {
                        is Either.Right -> it
                        is Either.Left -> getCurrentLocation()
                    }
                }
            }
        }
    }

    override suspend fun clearLocation() {
        withContext(Dispatchers.IO) {
            cacheDataSource.clearLocation()
        }
    }

    private suspend fun getCurrentLocation(): Either<DSError, Geolocation> {

        sensorDataSource.getLocation().let { sensorLocation ->
            when (sensorLocation) {
                is Either.Right -> {
                    cacheDataSource.saveLocation(sensorLocation.b)
                    return sensorLocation
                }
                is Either.Left -> {
                    if (sensorLocation.a.type != DSError.Type.NO_LOCATION_PERMISSIONS) {
                        return sensorLocation
                    }
                }
            }
        }

        // Only reached when the sensor failed for lack of location permissions
        return onlineDataSource.getLocation().let { accuWeatherLocation ->
            when (accuWeatherLocation) {
                is Either.Right -> {
                    // The online result is cached as well, so a later non-forced call can be
                    // served from the cache.
                    cacheDataSource.saveLocation(accuWeatherLocation.b)
                    accuWeatherLocation
                }
                else -> accuWeatherLocation
            }
        }

    }

    /**
     * Shared by every non-forced getLocation call on this instance.
     */
    private val mutex = Mutex()
}
