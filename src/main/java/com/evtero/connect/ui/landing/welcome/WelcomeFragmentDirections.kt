/*
 * Builds the two ways out of the welcome screen as NavDirections, each pairing a fixed action ID
 * with a Bundle. That Bundle holds the session and the entered name under "session" and
 * "userName". Callers use only the companion factories, and the concrete action types stay
 * private.
 */
package com.evtero.connect.ui.landing.welcome

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import java.io.Serializable

/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class WelcomeFragmentDirections private constructor() {
  companion object {
    fun actionToPermissionsFragment(session: XtreamSession, userName: String): NavDirections =
        ActionWelcomeFragmentToPermissionsFragment(session, userName)

    fun actionToNameFragment(session: XtreamSession, userName: String): NavDirections =
        ActionWelcomeFragmentToNameFragment(session, userName)
  }

  /**
   * Data class equality means two actions with the same session and name compare equal.
   */
  private data class ActionWelcomeFragmentToPermissionsFragment(
    val session: XtreamSession,
    val userName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_welcomeFragment_to_permissionsFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The storage choice matches WelcomeFragmentArgs.toBundle, so the session travels the same
      // way on either route.
      if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java)) {
        result.putParcelable("session", this.session as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
        result.putSerializable("session", this.session as Serializable)
      } else {
        throw UnsupportedOperationException(XtreamSession::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The name is stored as given, with no further check, since next() already refuses an empty
      // one.
      result.putString("userName", this.userName)
      return result
    }
  }

  private data class ActionWelcomeFragmentToNameFragment(
    val session: XtreamSession,
    val userName: String
  ) : NavDirections {
    /**
     * The navigation controller resolves the destination from this ID, while the arguments stay
     * the same as in the permissions route.
     */
    override fun getActionId(): Int = R.id.action_welcomeFragment_to_nameFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java)) {
        result.putParcelable("session", this.session as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
        result.putSerializable("session", this.session as Serializable)
      } else {
        throw UnsupportedOperationException(XtreamSession::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putString("userName", this.userName)
      return result
    }
  }
}
