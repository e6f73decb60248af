/*
 * Builds the navigation action from the name screen to the permissions screen. It packs the
 * session and user name into a Bundle under "session" and "userName", the keys
 * NameFragmentArgs.fromBundle reads back. The constructor is private, so callers go through the
 * companion factory.
 */
package com.evtero.connect.ui.landing.name

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import java.io.Serializable

class NameFragmentDirections private constructor() {
  data class ActionNameFragmentToPermissionsFragment(
    val session: XtreamSession,
    val userName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nameFragment_to_permissionsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is checked before Serializable, so a type that implements both is stored as
      // Parcelable. If it implements neither, getArguments throws.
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
    fun actionNameFragmentToPermissionsFragment(session: XtreamSession, userName: String):
        NavDirections = ActionNameFragmentToPermissionsFragment(session, userName)
  }
}
