/*
 * Suspends while the geolocation repository clears its location, and passes that call's result
 * back unchanged.
 */
package com.evtero.connect.usecases

import com.evtero.connect.data.repositories.geolocation.GeolocationRepository

class ClearLocationUseCase(
    private val geolocationRepository: GeolocationRepository
) {
    suspend fun clearLocation() = geolocationRepository.clearLocation()
}
