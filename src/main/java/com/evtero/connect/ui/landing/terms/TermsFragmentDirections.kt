/*
 * Describes the navigation from the terms screen to the ready screen: an action id plus a bundle
 * carrying the session and user name under the keys the ready screen's argument parser reads.
 */
package com.evtero.connect.ui.landing.terms

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import java.io.Serializable

class TermsFragmentDirections private constructor() {
  data class ActionTermsFragmentToReadyFragment(
    val session: XtreamSession,
    val userName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_termsFragment_to_readyFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is preferred when the session type supports both. Otherwise Serializable is
      // used, and a type with neither throws when the bundle is built.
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

  companion object {
    /**
     * The only way to get the action, since the outer class cannot be constructed.
     */
    fun actionToReadyFragment(session: XtreamSession, userName: String): NavDirections =
        ActionTermsFragmentToReadyFragment(session, userName)
  }
}
