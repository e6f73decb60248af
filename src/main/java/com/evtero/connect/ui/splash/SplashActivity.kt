/*
 * Routes app start to one of three outcomes reported by SplashViewModel: the landing screen, an
 * existing session, or an immediate Play update. Each navigation finishes this activity so it
 * leaves the back stack. The update flow and onActivityResult share request code 1001. A cancelled
 * or failed update ends in a dialog where every choice finishes the activity, and the positive
 * choice first sends the user to the store. onResume separately restarts an immediate update that
 * is already under way.
 */
package com.evtero.connect.ui.splash

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.ui.landing.LandingActivity
import com.evtero.connect.ui.session.SessionActivity

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity: AppCompatActivity() {
    private val viewModel: SplashViewModel by viewModel()

    private val appUpdateManager: AppUpdateManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        viewModel.noUpdateEvent.observe(this, Observer { navigateToLanding() })
        viewModel.sessionResult.observe(this, Observer { openSession(it) })
        viewModel.updateInfo.observe(this, Observer { startUpdate(it) })
    }

    override fun onResume() {
        super.onResume()

        // Runs on each resume, so returning here while an app-started update is still in progress
        // reopens its flow.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                val updateAvailability = appUpdateInfo.updateAvailability()

                if (updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this@SplashActivity, 1001)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only cancellation or failure of this activity's update flow is handled; other results
        // fall through with no action.
        if (requestCode == 1001 && (resultCode == RESULT_CANCELED || resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED)) {
            showNeedUpdateApp({
                val marketUri = Uri.parse("market://details?id=com.evtero.connect")
                val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)

                try {
                    // Tries the store app first; if starting it throws, the same intent is
                    // retargeted to the web listing.
                    startActivity(marketIntent)
                } catch (e: Exception) {
                    val storeUri = Uri.parse("https://play.google.com/store/apps/details?id=com.evtero.connect")
                    marketIntent.data = storeUri
                    startActivity(marketIntent)
                }

                finish()
            }, { finish() }) {
                finish()
            }
        }
    }

    private fun showNeedUpdateApp(
        buttonPositive: () -> Unit,
        buttonNegative: () -> Unit,
        onCancel: () -> Unit
    ) {
        AlertDialog.Builder(this)
            .setTitle(R.string.update_app)
            .setMessage(R.string.update_message)
            .setPositiveButton(R.string.update) { _, _ -> buttonPositive() }
            .setNegativeButton(R.string.error_button_close) { _, _ -> buttonNegative() }
            .setOnCancelListener { onCancel() }
            .show()
    }

    private fun navigateToLanding() {
        startActivity(LandingActivity.createIntent(this))
        finish()
    }

    private fun openSession(session: Pair<XtreamSession, String>) {
        startActivity(SessionActivity.createIntent(
            this, session.first, session.second, null
        ))
        finish()
    }

    /**
     * Results of this flow come back to onActivityResult under request code 1001, where cancel or
     * failure is handled.
     */
    private fun startUpdate(appUpdateInfo: AppUpdateInfo) {
        // The immediate, full-screen flow.
        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 1001)
    }
}
