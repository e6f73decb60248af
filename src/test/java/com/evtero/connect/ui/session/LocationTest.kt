/*
 * Replaces the platform geocoder with a shadow that always answers one city, and sets the GPS last
 * known location as the device fix. The guest test reads the location the app signals to the
 * studio on each connect. The repository test checks the choice between the device fix, the IP
 * service and the cached result, and what errors come back.
 */
package com.evtero.connect.ui.session

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import arrow.core.Either
import com.evtero.connect.AppRule
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.geolocation.Geolocation
import com.evtero.connect.data.dto.tokbox.SignalLocation
import com.evtero.connect.data.repositories.geolocation.GeolocationRepository
import com.evtero.connect.idleUntil
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException
import java.util.Locale

/** The geocoder answers every fix with [city], and fails as offline while it is null. */
@Implements(Geocoder::class)
class CityGeocoder {
    /**
     * Ignores the coordinates and returns one Address whose locality is city. A null city throws
     * IOException, the way an offline lookup fails.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.ROOT).apply { locality = city ?: throw IOException("offline") })

    /**
     * Kept in the companion so a test can change the answer before a lookup, whichever shadow
     * instance serves it.
     */
    companion object { var city: String? = "" }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CityGeocoder::class])
class LocationTest {
    @get:Rule val app = AppRule()

    private val bilbao = Geolocation(43.263, -2.935, "Bilbao", 12f)
    private val madrid = Geolocation(40.4168, -3.7038, "Madrid", 30f)
    private val barcelona = Geolocation(41.3851, 2.1734, "Barcelona", 5000.5f) // the IP service's answer

    /**
     * Only fine location is granted.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    private fun fix(at: Geolocation?) {
        // Keeps the geocoder's city in step with the fix. A null fix clears the last known GPS
        // location.
        CityGeocoder.city = at?.city ?: ""
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            at?.let { Location(LocationManager.GPS_PROVIDER).apply { latitude = it.latitude; longitude = it.longitude; accuracy = it.accuracy } })
    }
    /**
     * Parses the XT_STREAM_LOCATION payload the studio received into SignalLocation and takes its
     * position; null until that signal arrives.
     */
    private fun Studio.location() = got("XT_STREAM_LOCATION")?.let { koin<Moshi>().adapter(SignalLocation::class.java).fromJson(it)!!.position }

    @Test
    fun guestSendsItsDeviceFixWithCityAndFetchesAgainOnConnect() {
        grant()
        fix(bilbao)
        val studio = Studio(HARBOUR)
        val activity = startSession("HARBOR24")
        // The location is sent asynchronously after connecting, so the test waits for it.
        idleUntil { studio.location() != null }
        assertEquals(bilbao, studio.location())

        fix(madrid)
        activity.vm.clear()
        // Clearing the studio's signals makes the wait below see only the new session's signal.
        // Madrid then proves the fix was fetched again rather than reused.
        studio.signals.clear()
        startSession("HARBOR24")
        idleUntil { studio.location() != null }
        assertEquals(madrid, studio.location())
    }

    /** Device first when permitted, the IP service only without permission; successes are cached. */
    @Test
    fun repositorySourcesAndCache() = runBlocking {
        val repository = koin<GeolocationRepository>()
        fix(bilbao)
        // With false, the IP service answers even though a device fix exists.
        assertEquals(Either.right(barcelona), repository.getLocation(false))
        grant()
        // Granting alone changes nothing; only the true argument makes the repository use the
        // device fix.
        assertEquals(Either.right(barcelona), repository.getLocation(false))
        assertEquals(Either.right(bilbao), repository.getLocation(true))
        CityGeocoder.city = null // a failed lookup is an error, and the cached fix stays
        assertEquals(DSError.Type.UNKNOWN, (repository.getLocation(true) as Either.Left).a.type)
        fix(null)
        // With no fix, the cached Bilbao result is returned instead of the IP answer.
        assertEquals(Either.right(bilbao), repository.getLocation(false))
        repository.clearLocation()
        // After the cache is cleared, the same call returns the NO_LOCATION error.
        assertEquals(DSError.Type.NO_LOCATION, (repository.getLocation(false) as Either.Left).a.type)
    }
}
