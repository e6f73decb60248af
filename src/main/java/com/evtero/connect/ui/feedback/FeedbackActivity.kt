/*
 * Runs the feedback flow. createIntent packs the session id and user name into a bundle, and that
 * bundle becomes the navigation graph's start arguments. The fragments inside do the work through
 * the shared ViewModel. This activity only observes it: loading toggles a progress dialog, an
 * error opens a dialog whose callback returns to Landing, and a navigation event goes to Landing
 * straight away.
 */
package com.evtero.connect.ui.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.evtero.connect.R
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.ui.common.BaseActivity
import com.evtero.connect.ui.feedback.selection.FeedbackSelectionFragmentArgs
import com.evtero.connect.ui.landing.LandingActivity
import com.evtero.connect.util.dialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedbackActivity : BaseActivity() {
    private val viewModel: FeedbackViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        viewModel.loadingState.observe(this, Observer {
            when (it) {
                // Only true shows the dialog; false and a null value both hide it.
                true -> showLoadingDialog()
                else -> hideLoadingDialog()
            }
        })

        viewModel.errorEvent.observe(this, Observer {
            // The lambda handed to dialog leads to Landing, and the message resource comes from
            // onSendError.
            dialog(this, it, { navigateToLanding() }, true, onSendError(it))
        })

        viewModel.navigateEvent.observe(this, Observer {
            // Fired after a successful send or by the "more" button; returns to the Landing
            navigateToLanding()
        })

        val navController = findNavController(R.id.navigation_host)
        navController.setGraph(R.navigation.navigation_feedback,
            intent.extras)
    }

    companion object {
        fun createIntent(context: Context, sessionId: String, userName: String): Intent {
            return Intent(context, FeedbackActivity::class.java).apply {
                putExtras(
                    FeedbackSelectionFragmentArgs(
                        sessionId = sessionId,
                        userName = userName
                    ).toBundle()
                )
            }
        }
    }

    /**
     * Every error type, and a null error, maps to the same unknown-error string.
     */
    private fun onSendError(e: DSError?): Int = when (e?.type) {
        else -> R.string.error_unknown_error
    }

    private fun navigateToLanding() {
        val intent = Intent(this, LandingActivity::class.java)
        startActivity(intent)
        // Finishing removes this activity, so Back from Landing does not reopen the feedback flow.
        finish()
    }
}
