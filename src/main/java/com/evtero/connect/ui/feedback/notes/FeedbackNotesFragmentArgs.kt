/*
 * Rebuilds the notes screen's navigation arguments from a Bundle, requiring a Feedback under
 * feedbackQuality and a String under sessionId. A missing key and a key holding null each raise
 * IllegalArgumentException with its own message, and feedbackQuality is checked first.
 */
package com.evtero.connect.ui.feedback.notes

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.evtero.connect.data.dto.evtero.Feedback
import java.io.Serializable

data class FeedbackNotesFragmentArgs(
    val feedbackQuality: Feedback,
    val sessionId: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FeedbackNotesFragmentArgs {
            // Set before any read so a Parcelable Feedback can be unparcelled with this app's
            // classes.
            bundle.classLoader = FeedbackNotesFragmentArgs::class.java.classLoader
            val __feedbackQuality : Feedback?
            if (bundle.containsKey("feedbackQuality")) {
                // Reflection check that Feedback can travel in a Bundle; enums pass because they
                // are Serializable.
                if (Parcelable::class.java.isAssignableFrom(Feedback::class.java) || Serializable::class.java.isAssignableFrom(Feedback::class.java)) {
                    // A stored value of another type makes this cast throw ClassCastException.
                    __feedbackQuality = bundle.get("feedbackQuality") as Feedback?
                } else {
                    throw UnsupportedOperationException(Feedback::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__feedbackQuality == null) {
                    throw IllegalArgumentException("Argument \"feedbackQuality\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"feedbackQuality\" is missing and does not have an android:defaultValue")
            }
            val __sessionId : String?
            if (bundle.containsKey("sessionId")) {
                __sessionId = bundle.getString("sessionId")
                if (__sessionId == null) {
                    throw IllegalArgumentException("Argument \"sessionId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sessionId\" is missing and does not have an android:defaultValue")
            }
            // Reached only when both values are present and non-null.
            return FeedbackNotesFragmentArgs(__feedbackQuality, __sessionId)
        }
    }
}
