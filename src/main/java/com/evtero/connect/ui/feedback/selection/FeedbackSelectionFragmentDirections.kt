/*
 * Describes the navigation from the selection screen to the notes screen. actionToFeedbackNotes
 * wraps a rating and a session id in a NavDirections. Its action id names the nav-graph action,
 * and its arguments Bundle carries "feedbackQuality" and "sessionId".
 */
package com.evtero.connect.ui.feedback.selection

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Feedback
import java.io.Serializable

class FeedbackSelectionFragmentDirections {
  data class ActionFeedbackSelectionFragmentToFeedbackNotesFragment(
    val feedbackQuality: Feedback,
    val sessionId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_feedbackSelectionFragment_to_feedbackNotesFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The branch is chosen by the Feedback class, not the value: Parcelable if the class
      // implements it, otherwise Serializable, which an enum class satisfies through
      // java.lang.Enum; any other class throws.
      if (Parcelable::class.java.isAssignableFrom(Feedback::class.java)) {
        result.putParcelable("feedbackQuality", this.feedbackQuality as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Feedback::class.java)) {
        result.putSerializable("feedbackQuality", this.feedbackQuality as Serializable)
      } else {
        throw UnsupportedOperationException(Feedback::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putString("sessionId", this.sessionId)
      return result
    }
  }

  companion object {
    /**
     * This is the factory the fragment calls, so callers depend only on the NavDirections type.
     */
    fun actionToFeedbackNotes(feedbackQuality: Feedback, sessionId: String): NavDirections =
        ActionFeedbackSelectionFragmentToFeedbackNotesFragment(feedbackQuality, sessionId)
  }
}
