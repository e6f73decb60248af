/*
 * Runs a live-session screen locked to landscape. It reads a session, a user name and an optional
 * user id from its launching intent and builds a SessionViewModel from them. After that it only
 * reacts to the view model's LiveData by showing, hiding and restyling views. Status handling goes
 * through onStatusChanged, which is re-run whenever video presence or queue permission changes, so
 * visibility always reflects the latest values. Polling stops in onPause and restarts in onResume.
 * The end button, the end-session dialog callback and the reconnect prompt all lead to
 * launchFeedback, which opens the feedback screen and finishes this one.
 */
package com.evtero.connect.ui.session

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.ProgramType
import com.evtero.connect.data.dto.tokbox.ProgramType.COLAS
import com.evtero.connect.data.dto.tokbox.ProgramType.FULLSCREEN
import com.evtero.connect.data.dto.tokbox.ProgramType.PIP
import com.evtero.connect.ui.feedback.FeedbackActivity
import com.evtero.connect.ui.session.SessionViewModel.Status
import com.evtero.connect.ui.session.stream.EditUserNameDialog
import com.evtero.connect.ui.session.stream.EditUserNameDialogArgs
import com.evtero.connect.util.DsGestureDetector
import kotlinx.android.synthetic.main.activity_session.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

/**
 * Implements the session, user-name dialog and end-session dialog callbacks, so dialogs and
 * session code call back into this activity.
 */
class SessionActivity : AppCompatActivity(), SessionCallback,
    EditUserNameDialog.Callback, EndSessionDialog.Callback {

    private lateinit var viewModel: SessionViewModel
    /**
     * Created in onCreate; onTouchEvent uses it, so it must exist before the first touch is
     * delivered.
     */
    private lateinit var gestureDetector: GestureDetectorCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session)

        // The non-null cast throws if the extra is missing or of another type; createIntent always
        // stores it.
        val session = intent.getParcelableExtra<Parcelable>(ARGS_SESSION) as XtreamSession
        // A missing name becomes an empty string; createIntent already stores "" in place of null.
        val userName = intent.getStringExtra(ARGS_USER_NAME) ?: ""
        val userId = intent.getStringExtra(ARGS_USER_ID)
        viewModel = getViewModel<SessionViewModel> { parametersOf(userId, session, userName) }

        viewModel.streamNameLocked.observe(this, Observer {
            publisher_view.setNameLocked(it)
        })
        // Video presence flips the screen layout: with video, the end button is hidden and the
        // title and border are shown. The comment banner is refreshed, and the current status is
        // re-applied because LIVE_TESTING visibility reads videoPresent.
        viewModel.videoPresent.observe(this, Observer {
            live_view.setTitleVisible(it)
            publisher_view.setBorderVisible(it)

            // The safe calls mean these views may not exist in the inflated layout variant; if so,
            // the step is skipped.
            end_session?.isVisible = !it
            toolbar_end_session?.isVisible = !it
            updateCommentView(it, viewModel.programType.value)

            viewModel.status.value?.let { status ->
                onStatusChanged(status)
            }
        })
        // Errors are observed but not shown
        viewModel.errors.observe(this, Observer {
        })
        viewModel.userName.observe(this, Observer {
            publisher_view.setUserName(it ?: "")
        })
        viewModel.publisher.observe(this, Observer {
            // A null publisher is ignored, so the view keeps whatever publisher it had before.
            publisher_view.setPublisher(it ?: return@Observer)
        })
        viewModel.reconnectPrompt.observe(this, Observer {
            if (it) {
                launchFeedback()
            }
        })
        viewModel.programType.observe(this, Observer {
            // Comparing with true treats a not-yet-set videoPresent as false, which hides the
            // banner.
            updateCommentView(viewModel.videoPresent.value == true, it)
        })
        viewModel.intercomOn.observe(this, Observer {
            setLiveIntercomVisible(it)
        })

        viewModel.sessionStarted.observe(this, Observer {
            live_view.resetTimer()
        })

        viewModel.sessionReset.observe(this, Observer {
            end_session?.setExpanded(true)
        })

        // queueAllowed only affects the WAITING status, where it decides publisher visibility, so
        // the current status is re-applied.
        viewModel.queueAllowed.observe(this, Observer {
            viewModel.status.value?.let { status ->
                onStatusChanged(status)
            }
        })

        // The intercom stays hidden until intercomOn emits true.
        live_intercom.isGone = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Both branches of updateCommentView hide the banner here: no video hides it, and UNKNOWN
        // falls into the else branch.
        updateCommentView(viewModel.videoPresent.value == true, ProgramType.UNKNOWN)

        end_session?.setOnClickListener {
            launchFeedback()
        }
        toolbar_end_session?.setOnClickListener {
            showEndSessionDialog()
        }
        // Swipes only toggle the end panel when videoPresent is exactly false; a null value leaves
        // it unchanged. Left collapses the panel and right expands it.
        gestureDetector = GestureDetectorCompat(
            this,
            DsGestureDetector(object : DsGestureDetector.Listener {
                override fun onSwipeLeft() {
                    if (viewModel.videoPresent.value == false) {
                        end_session?.setExpanded(false)
                    }
                }

                override fun onSwipeRight() {
                    if (viewModel.videoPresent.value == false) {
                        end_session?.setExpanded(true)
                    }
                }
            })
        )
        publisher_view.setOnClickListener {
            showEditUserNameDialog()
        }
    }

    /**
     * Pairs with restartPolling in onResume, so the view model does not poll while the screen is
     * not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopPolling()
    }

    override fun onResume() {
        super.onResume()
        viewModel.restartPolling()
    }

    /**
     * Requires userName to hold a value, because of the !!. Finishing removes the session screen,
     * so the user cannot return to it from feedback.
     */
    private fun launchFeedback() {
        startActivity(
            FeedbackActivity.createIntent(
                this,
                viewModel.xtreamSession.xtream.idXtreams,
                viewModel.userName.value!!
            )
        )
        finish()
    }

    /**
     * Passes the current name, possibly null, as the dialog's starting value; the result comes
     * back through onUserNameSubmitted.
     */
    private fun showEditUserNameDialog() {
        findNavController(R.id.nav_host_fragment).navigate(
            R.id.editUserNameDialog,
            EditUserNameDialogArgs(viewModel.userName.value).toBundle()
        )
    }

    private fun setLiveIntercomVisible(visible: Boolean) {
        live_intercom.isVisible = visible
    }

    private fun showEndSessionDialog() {
        findNavController(R.id.nav_host_fragment).navigate(
            R.id.endSessionDialog
        )
    }

    /**
     * Picks the banner from video presence and program type. For example, with video and
     * FULLSCREEN the banner is red with the no-talk icon. With PIP or COLAS it is green with the
     * talk icon. Without video, or with any other type including null, it is hidden.
     */
    private fun updateCommentView(videoPresent: Boolean, programType: ProgramType?) {
        if (!videoPresent) {
            comment_view.isVisible = false
            return
        }
        when (programType) {
            PIP, COLAS -> {
                comment_view.setBackgroundResource(R.drawable.bg_rounded_green)
                comment_view.setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(R.drawable.ic_icon_talk),
                    null,
                    null,
                    null
                )
                comment_view.setText(R.string.you_can_talk)
                comment_view.isVisible = true
            }
            FULLSCREEN -> {
                comment_view.setBackgroundResource(R.drawable.bg_rounded_red)
                comment_view.setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(R.drawable.ic_icon_notalk),
                    null,
                    null,
                    null
                )
                comment_view.setText(R.string.you_cant_talk)
                comment_view.isVisible = true
            }
            else -> {
                comment_view.isVisible = false
            }
        }
    }

    /**
     * Touches the gesture detector consumes are not passed on to the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (gestureDetector.onTouchEvent(event)) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun onUserNameSubmitted(userName: String) {
        viewModel.changeUserName(userName)
    }

    override fun onEndSession() {
        launchFeedback()
    }

    /**
     * Maps each status to live-view and publisher visibility. For example, WAITING with
     * queueAllowed still null hides the publisher, and LIVE_TESTING shows the live view only when
     * video is present. Afterwards the toolbar end button's text style is chosen from the same
     * status.
     */
    override fun onStatusChanged(status: Status) {
        Timber.i("onSessionStatusChanged: ${status.name}")
        when (status) {
            Status.CONNECTING -> {
                updateLiveView(visible = false, live = false)
                setPublisherVisible(false)
            }
            Status.WAITING_QUEUE -> {
                updateLiveView(visible = false, live = false)
                setPublisherVisible(false)
            }
            Status.WAITING -> {
                updateLiveView(visible = false, live = false)
                val isPublishing = viewModel.queueAllowed.value ?: false
                setPublisherVisible(isPublishing)
            }
            Status.LIVE -> {
                updateLiveView(visible = true, live = false) // setLive(false): "LIVE" and its chronometer
                setPublisherVisible(true)
            }
            Status.LIVE_TESTING -> {
                updateLiveView(visible = viewModel.videoPresent.value ?: false, live = true)
                setPublisherVisible(true)
            }
            Status.QUEUE_FULL -> {
                updateLiveView(visible = false, live = false)
                setPublisherVisible(false)
            }
            Status.WAITING_MODERATION -> {
                updateLiveView(visible = true, live = true)
                setPublisherVisible(true)
            }
        }

        toolbar_end_session?.run {
            // CONNECTING, WAITING and QUEUE_FULL use the dark style; every other status uses the
            // white style.
            val appearance = when (status) {
                Status.WAITING,
                Status.CONNECTING,
                Status.QUEUE_FULL -> R.style.ToolbarEndSessionText_Dark
                Status.WAITING_QUEUE,
                Status.WAITING_MODERATION,
                Status.LIVE_TESTING,
                Status.LIVE -> R.style.ToolbarEndSessionText_White
            }
            // The single-argument setTextAppearance exists from API 23; older versions need the
            // context overload.
            if (SDK_INT >= M) {
                setTextAppearance(appearance)
            } else {
                setTextAppearance(context, appearance)
            }

        }
    }

    private fun setPublisherVisible(visible: Boolean) {
        publisher_view.isVisible = visible
    }

    private fun updateLiveView(visible: Boolean, live: Boolean) {
        live_view.isVisible = visible
        live_view.setLive(live)
    }

    /**
     * Leaving the body empty swallows the back key, so the session can only be left through the
     * end-session paths.
     */
    override fun onBackPressed() {
        /**
         * No back allowed
         */
    }

    companion object {
        private const val ARGS_SESSION = "ARGS_SESSION"
        private const val ARGS_USER_NAME = "ARGS_USER_NAME"
        private const val ARGS_USER_ID = "ARGS_USER_ID"

        /**
         * Builds the launch intent onCreate expects. A null userName is stored as "", and userId
         * defaults to null, which onCreate passes on to the view model unchanged.
         */
        fun createIntent(
            context: Context,
            session: XtreamSession,
            userName: String?,
            userId: String? = null
        ): Intent {
            val intent = Intent(context, SessionActivity::class.java)
            intent.putExtra(ARGS_SESSION, session)
            intent.putExtra(ARGS_USER_NAME, userName ?: "")
            intent.putExtra(ARGS_USER_ID, userId)
            return intent
        }
    }
}
