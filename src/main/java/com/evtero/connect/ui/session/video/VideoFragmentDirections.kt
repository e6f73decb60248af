/*
 * Builds the navigation action from the video screen to the state screen, carrying the state Type
 * as its only argument. The constructor is private, so callers get actions only through the
 * companion factory and then pass them to NavController.navigate.
 */
package com.evtero.connect.ui.session.video

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.ui.session.state.StateFragment.Type
import java.io.Serializable

class VideoFragmentDirections private constructor() {
    private data class ActionVideoFragmentToStateFragment(
        val type: Type
    ) : NavDirections {

        /**
         * This action id and the Bundle from getArguments together let the navigation graph
         * resolve the destination and its arguments.
         */
        override fun getActionId(): Int = R.id.action_videoFragment_to_stateFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked before Serializable, so a Type that implements both is stored
            // as a Parcelable under the key "type".
            if (Parcelable::class.java.isAssignableFrom(Type::class.java)) {
                result.putParcelable("type", this.type as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Type::class.java)) {
                result.putSerializable("type", this.type as Serializable)
            } else {
                throw UnsupportedOperationException(Type::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

    }

    companion object {
        fun actionToStateFragment(type: Type): NavDirections =
                ActionVideoFragmentToStateFragment(type)
    }
}
