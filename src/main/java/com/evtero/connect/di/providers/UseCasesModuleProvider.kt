package com.evtero.connect.di.providers

import com.evtero.connect.data.repositories.geolocation.GeolocationRepository
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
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
     * Every call builds a new Module.
     */
    override fun getModule(): Module = module {
        // Each single is created on first resolution and then shared for the container's lifetime.
        // Each get() resolves by its parameter's type, so a missing definition fails only at that
        // point.
        single { GetSessionUseCase(get()) }
        single { SendFeedbackUseCase(get()) }
        single { StartVideosDownloadUseCase(get()) }
        single { GetMultimediaUseCase(get()) }
        single { IsDownloadingUseCase(get()) }
        single { StartMultimediaDownloadUseCase(get()) }
        single { StopDownloadsUseCase(get()) }
        single {
            // The geolocation repository is resolved before the Tokbox one
            val geolocationRepository: GeolocationRepository = get()
            // The explicit types give the reified get() a type to resolve. Without them the call
            // has nothing to infer from.
            val tokboxRepository: TokboxRepository = get()
            // Arguments go in constructor order, not resolution order. The third dependency's type
            // is inferred from the constructor's third parameter.
            SendSignalLocationUseCase(tokboxRepository, geolocationRepository, get())
        }
        single { ClearLocationUseCase(get()) }
        single { SendSignalIdentityUseCase(get()) }
        single { SendSignalRequestRoleUseCase(get()) }
        single { SendSignalRoleUseCase(get()) }
        single { SendSignalUserNameCase(get(), get()) }
    }
}
