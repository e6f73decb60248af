/*
 * Carries the one required session argument for the welcome screen and converts it to and from a
 * Bundle under the key "session". The storage method follows what XtreamSession implements:
 * Parcelable first, then Serializable, else UnsupportedOperationException. fromBundle rejects a
 * missing or null value, so a built instance always holds a session.
 */
package com.evtero.connect.ui.landing.welcome

import android.os.Bundle
import android.os.Parcelable
import com.evtero.connect.data.dto.evtero.XtreamSession
import androidx.navigation.NavArgs
import java.io.Serializable

data class WelcomeFragmentArgs(
    val session: XtreamSession
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // This tests the class, not the instance, so a type implementing both interfaces is always
        // stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java)) {
            result.putParcelable("session", this.session as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
            result.putSerializable("session", this.session as Serializable)
        } else {
            throw UnsupportedOperationException(XtreamSession::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WelcomeFragmentArgs {
            // Setting the class loader lets a parcelled session be rebuilt with the app's classes.
            bundle.classLoader = WelcomeFragmentArgs::class.java.classLoader
            val __session : XtreamSession?
            if (bundle.containsKey("session")) {
                if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java) ||
                        Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
                    __session = bundle.get("session") as XtreamSession?
                } else {
                    throw UnsupportedOperationException(XtreamSession::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key present with a null value is rejected just like a missing key below.
                if (__session == null) {
                    throw IllegalArgumentException("Argument \"session\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"session\" is missing and does not have an android:defaultValue")
            }
            return WelcomeFragmentArgs(__session)
        }
    }
}
