package com.evtero.connect.di.providers

/**
 * Common type of the objects that provide dependency injection modules.
 */
internal interface ModuleProvider
