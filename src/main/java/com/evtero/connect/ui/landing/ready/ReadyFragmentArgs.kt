/*
 * Turns the navigation bundle for the ready screen into a typed session and user name, failing
 * fast when either one is absent or null.
 */
package com.evtero.connect.ui.landing.ready

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.evtero.connect.data.dto.evtero.XtreamSession
import java.io.Serializable

data class ReadyFragmentArgs(
  val session: XtreamSession,
  val userName: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ReadyFragmentArgs {
      // Lets the bundle unmarshal the parcelled or serialized session with the app's own classes.
      bundle.classLoader = ReadyFragmentArgs::class.java.classLoader
      val __session : XtreamSession?
      if (bundle.containsKey("session")) {
        // Checks the declared session type, not the stored value, so the outcome is the same on
        // every call; an unsupported type throws UnsupportedOperationException even when the key
        // is present.
        if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java) ||
            Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
          __session = bundle.get("session") as XtreamSession?
        } else {
          throw UnsupportedOperationException(XtreamSession::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__session == null) {
          throw IllegalArgumentException("Argument \"session\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"session\" is missing and does not have an android:defaultValue")
      }
      val __userName : String?
      if (bundle.containsKey("userName")) {
        __userName = bundle.getString("userName")
        // A present key holding null is rejected just like a missing key, both with
        // IllegalArgumentException.
        if (__userName == null) {
          throw IllegalArgumentException("Argument \"userName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userName\" is missing and does not have an android:defaultValue")
      }
      return ReadyFragmentArgs(__session, __userName)
    }
  }
}
