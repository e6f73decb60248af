/*
 * Holds the two required navigation arguments for the name screen and rebuilds them from a Bundle.
 * fromBundle checks each key in turn and throws rather than return a partly filled object. A
 * missing or null value therefore fails when the arguments are first read. equals, hashCode and
 * toString all use both fields by value.
 */
package com.evtero.connect.ui.landing.name

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.evtero.connect.data.dto.evtero.XtreamSession
import java.io.Serializable

class NameFragmentArgs(
  val session: XtreamSession,
  val userName: String
) : NavArgs {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as NameFragmentArgs

    if (session != other.session) return false
    if (userName != other.userName) return false

    return true
  }

  override fun hashCode(): Int {
    // Multiplying by 31 combines both fields, so objects that are equal under equals always
    // produce the same hash.
    var result = session.hashCode()
    result = 31 * result + userName.hashCode()
    return result
  }

  override fun toString(): String {
    return "NameFragmentArgs(session=$session, userName=$userName)"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NameFragmentArgs {
      // The class loader is set before reading so the session object can be rebuilt with this
      // app's classes.
      bundle.classLoader = NameFragmentArgs::class.java.classLoader
      val __session : XtreamSession?
      if (bundle.containsKey("session")) {
        // The session type must be Parcelable or Serializable to come out of a Bundle; otherwise
        // an UnsupportedOperationException is thrown.
        if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java) ||
            Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
          __session = bundle.get("session") as XtreamSession?
        } else {
          throw UnsupportedOperationException(XtreamSession::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected separately from a key that is missing.
        if (__session == null) {
          throw IllegalArgumentException("Argument \"session\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"session\" is missing and does not have an android:defaultValue")
      }
      val __userName : String?
      if (bundle.containsKey("userName")) {
        // userName follows the same two checks. An empty string passes, since only null is
        // rejected.
        __userName = bundle.getString("userName")
        if (__userName == null) {
          throw IllegalArgumentException("Argument \"userName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userName\" is missing and does not have an android:defaultValue")
      }
      return NameFragmentArgs(__session, __userName)
    }
  }
}
