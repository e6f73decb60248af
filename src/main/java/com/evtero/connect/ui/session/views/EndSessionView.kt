/*
 * Shows an end-session panel that slides open by animating its width up from zero and then closes
 * itself after a fixed delay. setExpanded drives both directions through animateWidth. A shared
 * handler holds the one pending auto-collapse, and that collapse is cleared whenever the view
 * expands again or collapses.
 */
package com.evtero.connect.ui.session.views

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.evtero.connect.R

class EndSessionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only the scheduled auto-collapse is posted here, so clearing every callback on this handler
     * is enough to cancel it.
     */
    private val hideHandler = Handler()
    private val hideDuration = resources.getInteger(R.integer.session_end_hide_duration).toLong()
    private val animationDuration =
        resources.getInteger(R.integer.session_animation_duration).toLong()
    private val expandedWidth = resources.getDimensionPixelSize(R.dimen.end_session_width)

    init {
        ViewGroup.inflate(context, R.layout.view_end_session, this)
        setBackgroundResource(R.drawable.bg_end_session)
    }

    fun setExpanded(expand: Boolean) {
        if (expand) animateWidth(0, expandedWidth)
        else {
            hideHandler.removeCallbacksAndMessages(null)
            // Collapsing starts from the width the view has right now, so a panel that is part-way
            // open shrinks from there instead of jumping.
            animateWidth(layoutParams.width, 0)
        }
        if (expand) {
            // Collapse again automatically after the hide delay
            hideHandler.removeCallbacksAndMessages(null)
            // Expanding again while the panel is open cancels the old timer first, so the
            // countdown restarts from the latest call.
            hideHandler.postDelayed({ setExpanded(false) }, hideDuration)
        }
    }

    private fun animateWidth(from: Int, to: Int) {
        val animation = ValueAnimator.ofInt(from, to)
        animation.duration = animationDuration
        animation.interpolator = AccelerateDecelerateInterpolator()
        // Each frame writes the width into the layout params and requests layout, and a final
        // width of 0 leaves the view taking no space.
        animation.addUpdateListener { animator ->
            layoutParams.width = animator.animatedValue as Int
            requestLayout()
        }
        animation.start()
    }
}
