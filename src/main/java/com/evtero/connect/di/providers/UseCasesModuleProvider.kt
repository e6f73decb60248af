/*
 * Registers the app's use cases in a Koin module as singletons, each created once on first
 * request, with its constructor arguments resolved by type through get() from definitions
 * elsewhere in the container. Nothing is built until the module is loaded and a use case is asked
 * for.
 */
package com.evtero.connect.di.providers

import com.evtero.connect.usecases.ClearLocationUseCase
import com.evtero.connect.usecases.GetSessionUseCase
import com.evtero.connect.usecases.SendFeedbackUseCase
import com.evtero.connect.usecases.multimedia.GetMultimediaUseCase
import com.evtero.connect.usecases.multimedia.IsDownloadingUseCase
import com.evtero.connect.usecases.multimedia.StartMultimediaDownloadUseCase
import com.evtero.connect.usecases.multimedia.StartVideosDownloadUseCase
import com.evtero.connect.usecases.multimedia.StopDownloadsUseCase
import com.evtero.connect.usecases.signals.SendSignalIdentityUseCase
import com.evtero.connect.usecases.signals.SendSignalLocationUseCase
import com.evtero.connect.usecases.signals.SendSignalRequestRoleUseCase
import com.evtero.connect.usecases.signals.SendSignalRoleUseCase
import com.evtero.connect.usecases.signals.SendSignalUserNameCase
import org.koin.core.module.Module
import org.koin.dsl.module

object UseCasesModuleProvider : ModuleProvider {

    /**
     * Each call returns a fresh Module instance holding the same definitions.
     */
    override fun getModule(): Module = module {
        single { GetSessionUseCase(get()) }
        single { SendFeedbackUseCase(get()) }
        single { StartVideosDownloadUseCase(get()) }
        single { GetMultimediaUseCase(get()) }
        single { IsDownloadingUseCase(get()) }
        single { StartMultimediaDownloadUseCase(get()) }
        single { StopDownloadsUseCase(get()) }
        // Each get() resolves one constructor parameter by its declared type; if a type has no
        // definition, Koin throws when this singleton is first resolved.
        single { SendSignalLocationUseCase(get(), get(), get()) }
        single { ClearLocationUseCase(get()) }
        single { SendSignalIdentityUseCase(get()) }
        single { SendSignalRequestRoleUseCase(get()) }
        single { SendSignalRoleUseCase(get()) }
        single { SendSignalUserNameCase(get(), get()) }
    }
}
