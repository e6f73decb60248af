/*
 * Hosts the landing navigation graph and turns incoming dynamic-link intents into a welcome
 * screen. On creation it subscribes to LandingViewModel's loading, error and session events, then
 * passes the launch intent to processDeepLink. Later intents delivered to the running activity go
 * through the same call. Each session the view model emits is packed into WelcomeFragmentArgs and
 * opened as welcomeFragment.
 */
package com.evtero.connect.ui.landing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.ui.common.BaseActivity
import com.evtero.connect.ui.landing.welcome.WelcomeFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel

class LandingActivity : BaseActivity() {

    val landingViewModel: LandingViewModel by viewModel()

    companion object {
        fun createIntent(context: Context) = Intent(context, LandingActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)

        // Observers are attached before processDeepLink starts its coroutine, so the events it
        // sets later reach this activity.
        landingViewModel.apply {
            loadingEvent.observe(this@LandingActivity, Observer {
                if (it) showLoadingDialog() else hideLoadingDialog()
            })
            errorEvent.observe(this@LandingActivity, Observer { showError(it) })
            sessionEvent.observe(this@LandingActivity, Observer {
                navigateToWelcome(it)
            })

            processDeepLink(intent)
        }
    }

    /**
     * The activity's stored intent is not replaced here, so the new intent is passed to the view
     * model directly rather than read back through getIntent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        landingViewModel.processDeepLink(intent)
    }

    private fun navigateToWelcome(session: XtreamSession) {
        // Popping to homeFragment non-inclusively keeps home on the back stack below welcome, so
        // Back from the welcome screen returns to home.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.homeFragment, false)
            .setEnterAnim(R.anim.left_slide_in)
            .setExitAnim(R.anim.left_slide_out)
            .setPopEnterAnim(R.anim.right_slide_in)
            .setPopExitAnim(R.anim.right_slide_out)
            .build()

        val action = WelcomeFragmentArgs(session)

        Navigation.findNavController(this, R.id.nav_host_fragment)
            .navigate(
                R.id.welcomeFragment,
                action.toBundle(),
                navOptions
            )
    }
}
