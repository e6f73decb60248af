package com.evtero.connect.di.providers

import org.koin.core.module.Module

/**
 * Common type of the objects that provide dependency injection modules.
 */
internal interface ModuleProvider {
    fun getModule(): Module = getModule(false)

    fun getModule(useMock: Boolean): Module = getModule()
}
