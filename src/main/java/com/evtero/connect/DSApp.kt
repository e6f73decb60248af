/*
 * Starts Koin dependency injection when the application process is created. It registers network,
 * data, use-case, view-model and ExoPlayer modules against the application context.
 */
package com.evtero.connect

import android.app.Application
import com.evtero.connect.di.providers.DataModuleProvider
import com.evtero.connect.di.providers.ExoplayerProvider
import com.evtero.connect.di.providers.NetworkModuleProvider
import com.evtero.connect.di.providers.UseCasesModuleProvider
import com.evtero.connect.di.providers.ViewModelsModuleProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class DSApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // The data module always gets a literal false, while the view-model module follows
        // BuildConfig.MOCKED, so the two flags can differ in one build.
        val koinModules = listOf(
            NetworkModuleProvider.getModule(),
            DataModuleProvider.getModule(false),
            UseCasesModuleProvider.getModule(),
            ViewModelsModuleProvider.getModule(BuildConfig.MOCKED),
            ExoplayerProvider.getModule()
        )

        startKoin {
            androidContext(this@DSApp)
            modules(koinModules)
        }
    }
}
