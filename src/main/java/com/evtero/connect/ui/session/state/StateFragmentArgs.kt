/*
 * Holds the navigation argument of StateFragment and reads it back from a Bundle. fromBundle
 * requires a non-null "type" entry and throws IllegalArgumentException when it is missing or null.
 */
package com.evtero.connect.ui.session.state

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class StateFragmentArgs(
	val type: StateFragment.Type
) : NavArgs {
	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): StateFragmentArgs {
			// Setting the class loader lets the bundle unmarshal the enum from this app's classes.
			bundle.classLoader = StateFragmentArgs::class.java.classLoader
			val __type : StateFragment.Type?
			if (bundle.containsKey("type")) {
				// Type is an enum, and Kotlin enums are Serializable, so this branch always reads
				// the value from the bundle.
				if (Parcelable::class.java.isAssignableFrom(StateFragment.Type::class.java) ||
						Serializable::class.java.isAssignableFrom(StateFragment.Type::class.java)) {
					__type = bundle.get("type") as StateFragment.Type?
				} else {
					throw UnsupportedOperationException(StateFragment.Type::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
				}
				if (__type == null) {
					throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
				}
			} else {
				throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
			}
			return StateFragmentArgs(__type)
		}
	}
}
