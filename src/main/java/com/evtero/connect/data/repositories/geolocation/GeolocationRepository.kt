/*
 * Contract for getting a location, optionally forcing a fresh reading, and for clearing the stored
 * one.
 */
package com.evtero.connect.data.repositories.geolocation

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.geolocation.Geolocation
import arrow.core.Either

interface GeolocationRepository {

    suspend fun getLocation(forceRefresh: Boolean): Either<DSError, Geolocation>

    suspend fun clearLocation()
}
