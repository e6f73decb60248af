/*
 * Holds the two required string arguments of the selection screen and converts them to and from a
 * Bundle under the keys "sessionId" and "userName". toBundle writes the same keys that fromBundle
 * reads, so a round trip gives an equal object. fromBundle throws IllegalArgumentException if
 * either key is missing or holds null, with a different message for each case.
 */
package com.evtero.connect.ui.feedback.selection

import android.os.Bundle
import androidx.navigation.NavArgs

data class FeedbackSelectionFragmentArgs(
  val sessionId: String,
  val userName: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("sessionId", this.sessionId)
    result.putString("userName", this.userName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FeedbackSelectionFragmentArgs {
      // Sets the bundle's class loader before any value is read, so any parcelled values in it can
      // be unmarshalled.
      bundle.setClassLoader(FeedbackSelectionFragmentArgs::class.java.classLoader)
      val __sessionId : String
      if (bundle.containsKey("sessionId")) {
        // A key that is present but null is rejected separately from an absent key, since there is
        // no default to fall back on.
        __sessionId = bundle.getString("sessionId") ?: throw IllegalArgumentException("Argument \"sessionId\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"sessionId\" is missing and does not have an android:defaultValue")
      }
      val __userName : String
      if (bundle.containsKey("userName")) {
        __userName = bundle.getString("userName") ?: throw IllegalArgumentException("Argument \"userName\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"userName\" is missing and does not have an android:defaultValue")
      }
      return FeedbackSelectionFragmentArgs(__sessionId, __userName)
    }
  }
}
