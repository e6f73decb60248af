package com.evtero.connect.di.providers

import com.evtero.connect.data.network.NetworkProvider
import com.evtero.connect.data.network.services.EvteRoService
import com.evtero.connect.data.network.services.FirebaseService
import com.evtero.connect.data.network.services.GeolocationService

import f.a.a.a.t0.m.s0

import l.d.a.d.a.a.b
import l.d.a.d.a.a.c
import l.d.a.d.a.a.d

import l.g.a.b0

import m.w

import p.h0

/**
 * Contains dependency injection modules which help in application network functionality
 */
internal object NetworkModuleProvider : ModuleProvider {

    /**
     * Registers the network dependencies on the receiving module.
     */
    fun getModule(): o.a.c.i.a.() -> Unit = {
        // Single client instance
        a.a(
            o.a.c.e.a(a, w::class, null, { NetworkProvider.createOkHttpClient() },
                o.a.c.e.c.Single, emptyList(), a(false, false))
        )

        // New instance on every request, built for the base URL passed as the first parameter
        a.a(
            o.a.c.e.a(a, h0::class, null, { parameters ->
                val baseUrl: String = parameters.a()
                // w and b0 are resolved from the container, so every h0 built here shares the one
                // Single w registered above.
                NetworkProvider.createRetrofit(baseUrl, a<w>(w::class, null, null), a<b0>(b0::class, null, null))
            }, o.a.c.e.c.Factory, emptyList(), a(false, false)),
            false
        )

        a.a(
            o.a.c.e.a(a, EvteRoService::class, null, {
                // This lambda supplies the parameters the h0 factory reads, so this string becomes
                // that h0's base URL.
                val retrofit = a<h0>(h0::class, null) { s0.a("https://api.service-one.example/v2/") }
                // Since this service is Single and h0 is a Factory, it gets its own h0, which the
                // other services do not share.
                retrofit.a(EvteRoService::class.java)
            }, o.a.c.e.c.Single, emptyList(), a(false, false)),
            false
        )

        a.a(
            o.a.c.e.a(a, GeolocationService::class, null, {
                // Same pattern as above with a different base URL, so this service gets a separate
                // h0.
                val retrofit = a<h0>(h0::class, null) { s0.a("https://geoip.service-two.example/") }
                retrofit.a(GeolocationService::class.java)
            }, o.a.c.e.c.Single, emptyList(), a(false, false)),
            false
        )

        a.a(
            o.a.c.e.a(a, FirebaseService::class, null, {
                val retrofit = a<h0>(h0::class, null) { s0.a("https://functions.service-three.example/") }
                retrofit.a(FirebaseService::class.java)
            }, o.a.c.e.c.Single, emptyList(), a(false, false)),
            false
        )

        // Built from the application context
        a.a(
            o.a.c.e.a(a, b::class, null, {
                val context = s0.b(this)
                c(d(context), context)
            }, o.a.c.e.c.Single, emptyList(), a(false, false)),
            false
        )
    }
}
