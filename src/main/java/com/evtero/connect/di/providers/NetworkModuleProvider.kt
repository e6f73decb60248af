package com.evtero.connect.di.providers

import com.evtero.connect.data.network.NetworkProvider
import com.evtero.connect.data.network.services.EvteRoService
import com.evtero.connect.data.network.services.FirebaseService
import com.evtero.connect.data.network.services.GeolocationService

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

import com.squareup.moshi.Moshi

import okhttp3.OkHttpClient

import retrofit2.Retrofit

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Contains dependency injection modules which help in application network functionality
 */
internal object NetworkModuleProvider : ModuleProvider {

    /**
     * Returns the module with the network dependencies.
     */
    override fun getModule(): Module = module {
        // Single client instance
        single { NetworkProvider.createOkHttpClient() }

        // New instance on every request, built for the base URL passed as the first parameter
        factory { (baseUrl: String) ->
            // OkHttpClient and Moshi are resolved from the container, so every Retrofit built here
            // shares the one Single OkHttpClient registered above.
            NetworkProvider.createRetrofit(baseUrl, get<OkHttpClient>(), get<Moshi>())
        }

        single {
            // This lambda supplies the parameters the Retrofit factory reads, so this string becomes
            // that Retrofit's base URL.
            val retrofit = get<Retrofit> {
                parametersOf(System.getProperty("evtero.api.url", "https://api.service-one.example/v2/"))
            }
            // Since this service is Single and Retrofit is a Factory, it gets its own Retrofit, which
            // the other services do not share.
            retrofit.create(EvteRoService::class.java)
        }

        single {
            // Same pattern as above with a different base URL, so this service gets a separate
            // Retrofit.
            val retrofit = get<Retrofit> {
                parametersOf(System.getProperty("evtero.geo.url", "https://geoip.service-two.example/"))
            }
            retrofit.create(GeolocationService::class.java)
        }

        single {
            val retrofit = get<Retrofit> {
                parametersOf(System.getProperty("evtero.functions.url", "https://functions.service-three.example/"))
            }
            retrofit.create(FirebaseService::class.java)
        }

        // Built from the application context
        single<AppUpdateManager> { AppUpdateManagerFactory.create(androidContext()) }
    }
}
