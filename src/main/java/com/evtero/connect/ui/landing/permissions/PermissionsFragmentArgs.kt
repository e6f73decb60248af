/*
 * Holds the two required arguments of the permissions screen and rebuilds them from a Bundle.
 * fromBundle reads "session" first, then "userName". It throws IllegalArgumentException when
 * either key is missing or holds null, so a bundle missing both keys reports session. The keys
 * match the ones written by PermissionsFragmentDirections.
 */
package com.evtero.connect.ui.landing.permissions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.evtero.connect.data.dto.evtero.XtreamSession
import java.io.Serializable

data class PermissionsFragmentArgs(
    val session: XtreamSession,
    val userName: String
) : NavArgs {


    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PermissionsFragmentArgs {
            // The class loader is set so that a parcelled XtreamSession can be rebuilt from the
            // bundle.
            bundle.classLoader = PermissionsFragmentArgs::class.java.classLoader
            val __session : XtreamSession?
            if (bundle.containsKey("session")) {
                // This tests the declared class, not the stored value, so an unsupported type
                // fails here before anything is read.
                if (Parcelable::class.java.isAssignableFrom(XtreamSession::class.java) ||
                    Serializable::class.java.isAssignableFrom(XtreamSession::class.java)) {
                    // If the key holds an object of another type, this cast throws
                    // ClassCastException instead of returning null.
                    __session = bundle.get("session") as XtreamSession?
                } else {
                    throw UnsupportedOperationException(XtreamSession::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__session == null) {
                    throw IllegalArgumentException("Argument \"session\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"session\" is missing and " +
                        "does not have an android:defaultValue")
            }
            val __userName : String?
            if (bundle.containsKey("userName")) {
                // Bundle.getString returns null when the value under the key is not a String, so a
                // wrongly typed value also ends in the null error below.
                __userName = bundle.getString("userName")
                if (__userName == null) {
                    throw IllegalArgumentException("Argument \"userName\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userName\" is missing and " +
                        "does not have an android:defaultValue")
            }
            return PermissionsFragmentArgs(__session, __userName)
        }
    }
}
