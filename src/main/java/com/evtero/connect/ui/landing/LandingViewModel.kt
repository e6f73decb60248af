/*
 * Resolves a Firebase Dynamic Link to a session id, fetches that session and reports the outcome
 * through three single-shot events that LandingActivity observes. processDeepLink awaits the link
 * data and passes the last path segment to getSession. getSession raises loading, calls the use
 * case, then clears loading and emits either the session or the error.
 */
package com.evtero.connect.ui.landing

import android.app.Application
import android.content.Intent
import arrow.core.Either
import com.evtero.connect.arch.CoroutineScopeViewModel
import com.evtero.connect.arch.SingleLiveEvent
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.usecases.GetSessionUseCase
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class LandingViewModel(
    application: Application,
    private val getSessionUseCase: GetSessionUseCase
) : CoroutineScopeViewModel(application) {

    val sessionEvent = SingleLiveEvent<XtreamSession>()
    val errorEvent = SingleLiveEvent<DSError>()
    val loadingEvent = SingleLiveEvent(false)

    // The last path segment of the dynamic link is the session id
    fun processDeepLink(intent: Intent) = launch {
        // When the intent carries no dynamic link the result is null, so no request is made and no
        // event fires.
        val dynamicLinkData = Firebase.dynamicLinks.getDynamicLink(intent).await()
        val link = dynamicLinkData?.link
        link?.pathSegments?.let {
            if (it.isNotEmpty()) {
                // For a link path "/s/abc123" the segments are ["s", "abc123"], giving "abc123";
                // an empty path makes no request.
                val sessionId = it[it.size - 1]
                getSession(sessionId)
            }
        }
    }

    fun getSession(sessionId: String) = launch {
        loadingEvent.value = true
        // Both branches clear loading before emitting their result, so the dialog is hidden before
        // navigation or the error display.
        when (val result = getSessionUseCase.getSession(sessionId)) {
            is Either.Right -> {
                loadingEvent.value = false
                sessionEvent.value = result.b
            }
            is Either.Left -> {
                loadingEvent.value = false
                errorEvent.value = result.a
            }
        }
    }
}
