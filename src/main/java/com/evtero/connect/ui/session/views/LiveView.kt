/*
 * Displays the live-session banner: a title that slides in and out from the top, and a chronometer
 * showing the elapsed broadcast time. setLive chooses between the testing text and the live text.
 * For a live session it also restarts the timer from zero and shows it with a recording icon.
 * setTitleVisible animates the title on its own through one shared slide transition.
 */
package com.evtero.connect.ui.session.views

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.evtero.connect.R
import kotlinx.android.synthetic.main.view_live.view.*

class LiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val animationDuration =
        resources.getInteger(R.integer.session_animation_duration).toLong()
    // Only live_title is added as a target in init, so this transition does not animate the
    // chronometer's visibility changes.
    private val titleTransition: Transition = Slide(Gravity.TOP).apply {
        duration = animationDuration
        interpolator = AccelerateDecelerateInterpolator()
    }

    init {
        ViewGroup.inflate(context, R.layout.view_live, this)
        // The chronometer stays hidden until setLive(false) shows it.
        live_chronometer.visibility = View.GONE
        titleTransition.addTarget(live_title)
    }

    private fun setChronometerIcon(play: Boolean) {
        if (play) {
            live_chronometer.visibility = View.VISIBLE
            live_chronometer.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_rec_white, 0, 0, 0
            )
        } else {
            live_chronometer.visibility = View.GONE
        }
    }

    fun resetTimer() {
        // Setting the base to the current elapsed-realtime value makes the chronometer read zero
        // from this moment.
        live_chronometer.base = SystemClock.elapsedRealtime()
    }

    fun startTimer() = live_chronometer.start()

    fun setTitleVisible(visible: Boolean) {
        // This must run before the visibility change so the transition can capture both the start
        // state and the end state.
        TransitionManager.beginDelayedTransition(this, titleTransition)
        live_title.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLive(isTesting: Boolean) {
        if (isTesting) {
            live_title.setText(R.string.session_live_testing)
            // The testing branch hides the chronometer but does not stop or reset it.
            setChronometerIcon(false)
        } else {
            live_title.setText(R.string.session_live)
            resetTimer()
            startTimer()
            setChronometerIcon(true)
        }
    }
}
