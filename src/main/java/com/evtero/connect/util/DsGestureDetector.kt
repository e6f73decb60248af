/*
 * Maps horizontal flings to swipe callbacks on an optional listener; any other fling returns
 * false, leaving it unconsumed.
 */
package com.evtero.connect.util

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class DsGestureDetector(private val listener: DsGestureDetector.Listener?) :
    GestureDetector.SimpleOnGestureListener() {

    interface Listener {
        fun onSwipeLeft()
        fun onSwipeRight()
    }

    companion object {
        private const val SWIPE_MIN_DISTANCE = 100
        private const val SWIPE_THRESHOLD_VELOCITY = 100
    }

    override fun onFling(
        event1: MotionEvent,
        event2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        val diffX = event2.x - event1.x
        val diffY = event2.y - event1.y
        // Only mostly horizontal flings count: dx 150 with dy 40 passes, while dx 80 with dy 120
        // is rejected.
        if (abs(diffX) > abs(diffY)) {
            // Both must exceed 100: pixels of travel, and pixels per second of speed.
            if (abs(diffX) > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // A positive dx means the finger moved right.
                if (diffX > 0) {
                    listener?.onSwipeRight()
                } else {
                    listener?.onSwipeLeft()
                }
                return true
            }
        }
        return false
    }
}
