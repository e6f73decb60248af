/*
 * Fetches a Geolocation with a parameterless GET to json/ relative to the base URL.
 */
package com.evtero.connect.data.network.services

import com.evtero.connect.data.dto.geolocation.Geolocation
import retrofit2.http.GET

interface GeolocationService {
    @GET("json/")
    suspend fun getGeolocation(): Geolocation
}
