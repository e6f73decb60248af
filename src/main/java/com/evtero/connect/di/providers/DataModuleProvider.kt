/*
 * Registers the data layer in a Koin module: one Moshi parser, the data sources, and repositories
 * that wrap those sources. Koin builds each single lazily on first request and then shares that
 * instance, resolving every get() by type, so the order of declarations does not matter but each
 * requested type needs exactly one binding. Callers reach data through the repository interfaces,
 * and each repository reaches its source through the bindings declared here.
 */
package com.evtero.connect.di.providers

import com.evtero.connect.data.MockHelper
import com.evtero.connect.data.dto.tokbox.Mode
import com.evtero.connect.data.dto.tokbox.ProgramType
import com.evtero.connect.data.dto.tokbox.RoleType
import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.dto.tokbox.Type
import com.evtero.connect.data.repositories.evtero.EvteRoRepository
import com.evtero.connect.data.repositories.evtero.EvteRoRepositoryImpl
import com.evtero.connect.data.repositories.evtero.datasources.EvteRoDataSource
import com.evtero.connect.data.repositories.evtero.datasources.MockEvteRoDataSource
import com.evtero.connect.data.repositories.evtero.datasources.RemoteEvteRoDataSource
import com.evtero.connect.data.repositories.firebase.FirebaseRepository
import com.evtero.connect.data.repositories.firebase.FirebaseRepositoryImpl
import com.evtero.connect.data.repositories.firebase.datasources.FirebaseDataSource
import com.evtero.connect.data.repositories.firebase.datasources.RemoteFirebaseDataSource
import com.evtero.connect.data.repositories.geolocation.GeolocationRepository
import com.evtero.connect.data.repositories.geolocation.GeolocationRepositoryImpl
import com.evtero.connect.data.repositories.geolocation.datasources.CacheGeolocationDataSource
import com.evtero.connect.data.repositories.geolocation.datasources.OnlineGeolocationDataSource
import com.evtero.connect.data.repositories.geolocation.datasources.SensorGeolocationDataSource
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.evtero.connect.data.repositories.tokbox.TokboxRepositoryImpl
import com.evtero.connect.data.repositories.tokbox.datasources.RemoteTokboxDataSource
import com.evtero.connect.data.repositories.tokbox.datasources.TokboxDataSource
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

// The DataModuleProvider provides a module with instances injected in the DI system to be able to access
// the data layer.
object DataModuleProvider : ModuleProvider {

    /**
     * useMock only switches the EvteRo data source. Every other source and repository is
     * the same in both modes.
     */
    override fun getModule(useMock: Boolean): Module = module {

        // Mocks
        single { MockHelper(androidContext(), get()) }

        // Json parsing. Unknown enum values fall back to their UNKNOWN constant.
        single {
            // With the fallback, a JSON string that matches none of an enum's constants decodes to
            // that enum's UNKNOWN value instead of making EnumJsonAdapter throw a
            // JsonDataException that would fail the whole parse.
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(ProgramTypeAdapter())
                .add(ProgramType::class.java, EnumJsonAdapter.create(ProgramType::class.java).withUnknownFallback(ProgramType.UNKNOWN))
                .add(RoleType::class.java, EnumJsonAdapter.create(RoleType::class.java).withUnknownFallback(RoleType.UNKNOWN))
                .add(Mode::class.java, EnumJsonAdapter.create(Mode::class.java).withUnknownFallback(Mode.UNKNOWN))
                .add(Signal::class.java, EnumJsonAdapter.create(Signal::class.java).withUnknownFallback(Signal.UNKNOWN))
                .add(Type::class.java, EnumJsonAdapter.create(Type::class.java).withUnknownFallback(Type.UNKNOWN))
                .build()
        }

        // DataSources. If useMock is true the MockEvteRoDataSource is added in order to mock the data.
        single<EvteRoDataSource> { if (useMock) MockEvteRoDataSource(get()) else RemoteEvteRoDataSource(get()) }
        // Registered under its concrete class rather than an interface, which is the type the
        // geolocation repository asks for below.
        single { CacheGeolocationDataSource() }
        // The constructor argument is resolved by its parameter type from this or another loaded
        // module.
        single { OnlineGeolocationDataSource(get()) }
        // androidContext() only works if the Android context was given when Koin was started;
        // otherwise Koin throws when this single is first created.
        single { SensorGeolocationDataSource(androidContext()) }
        // Bound to the TokboxDataSource interface, so consumers must request that type and not
        // RemoteTokboxDataSource.
        single<TokboxDataSource> { RemoteTokboxDataSource(androidContext()) }
        // Bound to the FirebaseDataSource interface, which FirebaseRepositoryImpl resolves below.
        single<FirebaseDataSource> { RemoteFirebaseDataSource(get()) }

        // Repositories
        single<EvteRoRepository> { EvteRoRepositoryImpl(get()) }
        // Each get is pinned to one of the concrete classes registered above, so binding those
        // sources to an interface instead would mean changing these type arguments as well.
        single<GeolocationRepository> { GeolocationRepositoryImpl(get<CacheGeolocationDataSource>(), get<OnlineGeolocationDataSource>(), get<SensorGeolocationDataSource>()) }
        // Receives the single TokboxDataSource binding, so every consumer of the repository shares
        // one Tokbox source.
        single<TokboxRepository> { TokboxRepositoryImpl(get()) }
        // Receives the single FirebaseDataSource binding, so every consumer of the repository
        // shares one Firebase source.
        single<FirebaseRepository> { FirebaseRepositoryImpl(get()) }
    }
}
