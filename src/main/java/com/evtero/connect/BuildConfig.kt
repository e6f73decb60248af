package com.evtero.connect

/** Build settings (written by hand: the Maven build generates no BuildConfig). */
object BuildConfig {
    /** Whether the view models run against mock data. */
    const val MOCKED = false
}
