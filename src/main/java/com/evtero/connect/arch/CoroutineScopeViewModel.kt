/*
 * Gives view models a coroutine scope on the main dispatcher whose job is cancelled in onCleared,
 * so launched work stops with the view model.
 */
package com.evtero.connect.arch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

open class CoroutineScopeViewModel(application: Application) : AndroidViewModel(application),
    CoroutineScope {

    /**
     * A supervisor job keeps one failing child from cancelling its siblings.
     */
    private var job: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCleared() {
        job.cancel()
    }
}
