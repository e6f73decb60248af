/*
 * Produces the device's last known position together with a city name. getLocation first checks
 * location permissions, then asks the fused location client for its last location, then
 * reverse-geocodes that point to fill in the city. Each failure comes back as a Left: missing
 * permissions, no last location, or a geocoder IOException. Saving and clearing do nothing.
 */
package com.evtero.connect.data.repositories.geolocation.datasources

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import androidx.core.content.ContextCompat.checkSelfPermission
import arrow.core.Either
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.geolocation.Geolocation
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.tasks.await
import java.io.IOException

class SensorGeolocationDataSource(private val context: Context) : GeolocationDataSource {

    /**
     * The client is built on first use, which happens only after the permission check in
     * getLocation passes.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy { LocationServices.getFusedLocationProviderClient(context) }

    override suspend fun saveLocation(geolocation: Geolocation) {}

    /**
     * The missing-permission lint warning is silenced because the code below checks for either the
     * coarse or the fine permission before it touches the client.
     */
    @SuppressLint("MissingPermission")
    override suspend fun getLocation(): Either<DSError, Geolocation> = if (
        checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        || checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    ) {
        val location = fusedLocationClient.lastLocation.await()
        // The geocoder throws an IOException without network or service; that gives an error value.
        if (location != null) try {
            val geocoder = Geocoder(context)
            // Asks for at most one address; a null or empty result leaves city as an empty string
            // instead of failing.
            val addresses: MutableList<Address>? = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            Either.right(Geolocation(location.latitude, location.longitude, accuracy = location.accuracy).apply {
                city = addresses?.firstOrNull()?.locality ?: ""
            })
        } catch (e: IOException) {
            Either.left(DSError.fromThrowable(e))
        } else {
            Either.left(DSError(DSError.Type.NO_LOCATION))
        }
    } else {
        Either.left(DSError(DSError.Type.NO_LOCATION_PERMISSIONS))
    }

    override suspend fun clearLocation() {}

}
