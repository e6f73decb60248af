/*
 * Sends one feedback entry through SendFeedbackUseCase in a coroutine and reports the outcome as
 * LiveData: a loading flag, a one-shot error and a one-shot navigation event, all observed by the
 * activity.
 */
package com.evtero.connect.ui.feedback

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evtero.connect.arch.CoroutineScopeViewModel
import com.evtero.connect.arch.SingleLiveEvent
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.usecases.SendFeedbackUseCase
import arrow.core.Either
import kotlinx.coroutines.launch

class FeedbackViewModel (
    application: Application,
    private val sendFeedbackUseCase: SendFeedbackUseCase
) : CoroutineScopeViewModel(application) {

    val errorEvent = SingleLiveEvent<DSError>()
    val loadingState = MutableLiveData<Boolean>()
    val navigateEvent = SingleLiveEvent<Unit>()

    fun sendFeedback(sessionId: String, feedback: Feedback, notes: String?) = launch {
        loadingState.value = true

        // Null notes are sent as an empty string, and the loading flag is reset on both branches
        // before the outcome is published.
        when (val result = sendFeedbackUseCase.sendFeedback(sessionId, feedback, notes ?: "")) {
            is Either.Right -> {
                loadingState.value = false
                navigateEvent.clear()
            }
            is Either.Left -> {
                loadingState.value = false
                // Left carries the DSError that the activity turns into a dialog.
                errorEvent.value = result.a
            }
        }
    }

    fun triggerNavigation() {
        navigateEvent.clear()
    }
}
