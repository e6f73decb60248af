/*
 * Builds the navigation action from the permissions screen to the terms screen. It carries the
 * action id from R together with a Bundle holding "session" and "userName", the same keys that
 * PermissionsFragmentArgs.fromBundle reads. Callers use the companion factory, because the outer
 * class cannot be constructed.
 */
package com.evtero.connect.ui.landing.permissions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import java.io.Serializable

class PermissionsFragmentDirections private constructor() {
  data class ActionPermissionsFragmentToTermsFragment(
    val session: XtreamSession,
    val userName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_permissionsFragment_to_termsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tested before Serializable, so a session type that implements both is stored
      // with putParcelable.
      if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java)) {
        result.putParcelable("session", this.session as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
        result.putSerializable("session", this.session as Serializable)
      } else {
        throw UnsupportedOperationException(XtreamSession::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // userName is stored as a plain String, which fromBundle reads back with getString.
      result.putString("userName", this.userName)
      return result
    }
  }

  companion object {
    @JvmStatic
    fun actionPermissionsFragmentToTermsFragment(session: XtreamSession, userName: String):
        NavDirections = ActionPermissionsFragmentToTermsFragment(session, userName)
  }
}
