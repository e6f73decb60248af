/*
 * Holds a JUnit rule that prepares each Robolectric test's app and stops its Koin afterwards, and
 * a helper that waits for work spread over the main looper and background threads.
 */
package com.evtero.connect

import android.os.Looper
import com.opentok.android.Session
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.time.Duration

/**
 * Points the app at the stub backend and resets the video session registry; stops Koin after the
 * test, since Robolectric makes a new DSApp (and startKoin) for every test.
 */
class AppRule : ExternalResource() {
    override fun before() {
        StubBackend.start()
        StubBackend.setAppProperties()
        Session.resetRegistry()
    }

    override fun after() {
        stopKoin()
    }
}

/** Runs the main looper until [done] holds, letting OkHttp threads answer meanwhile. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Each round runs only 10 ms of looper time, so main-thread work runs in small steps
        // between real sleeps that let other threads post more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return true
        Thread.sleep(10)
    }
    // One last check after the deadline means a condition met during the final sleep still passes.
    return done()
}
