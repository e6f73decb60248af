/*
 * Registers the screens' view models with Koin. Each one is built on request with the Android
 * application and with dependencies that get() resolves by type from other modules. The session
 * view model also takes three parameters matched by position, so the caller must pass the user id,
 * the session and the user name in that order.
 */
package com.evtero.connect.di.providers

import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.ui.feedback.FeedbackViewModel
import com.evtero.connect.ui.landing.LandingViewModel
import com.evtero.connect.ui.session.SessionViewModel
import com.evtero.connect.ui.splash.SplashViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The view models. The mock flag changes nothing here: only the data sources have mocks.
 */
object ViewModelsModuleProvider : ModuleProvider {

    override fun getModule(useMock: Boolean): Module = module {
        viewModel { SplashViewModel(androidApplication(), get()) }
        viewModel { LandingViewModel(androidApplication(), get()) }
        viewModel { FeedbackViewModel(androidApplication(), get()) }
        // The user id, the session and the user name come from the session screen's parameters.
        viewModel { (userId: String?, session: XtreamSession, userName: String) ->
            SessionViewModel(
                androidApplication(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
                get(), get(), get(), get(), get(), userId, session, userName
            )
        }
    }
}
