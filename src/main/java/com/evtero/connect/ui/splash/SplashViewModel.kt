/*
 * Checks once, as soon as the view model is built, whether Play offers an immediate update for the
 * installed app. The check starts from init, so no call is needed to trigger it. Results come back
 * through single-shot events: updateInfo receives the AppUpdateInfo when an immediate update can
 * run, and noUpdateEvent.clear() is called for every other outcome, including a failed lookup.
 */
package com.evtero.connect.ui.splash

import android.app.Application
import com.evtero.connect.arch.CoroutineScopeViewModel
import com.evtero.connect.arch.SingleLiveEvent
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.launch

class SplashViewModel(
    application: Application,
    private val appUpdateManager: AppUpdateManager
) : CoroutineScopeViewModel(application) {

    val noUpdateEvent: SingleLiveEvent<Unit?> = SingleLiveEvent()
    val sessionResult: SingleLiveEvent<Pair<XtreamSession, String>> = SingleLiveEvent()
    val updateInfo: SingleLiveEvent<AppUpdateInfo> = SingleLiveEvent()

    init {
        launch {
            // Requests the update info for the installed app.
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo

            // Checks that the platform will allow the specified type of update.
            appUpdateInfoTask.addOnCompleteListener {task ->
                if (task.isSuccessful) {
                    val appUpdateInfo = task.result
                    // Both conditions must hold. An update that is available but not allowed as
                    // IMMEDIATE, or any other availability state, goes to the else branch just
                    // like a failed task.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        updateInfo.value = appUpdateInfo
                    } else noUpdateEvent.clear()
                } else noUpdateEvent.clear()
            }
        }
    }
}
