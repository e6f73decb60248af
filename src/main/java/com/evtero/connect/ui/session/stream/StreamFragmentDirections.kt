/*
 * Builds the navigation requests that lead from the stream screen to the video screen and the
 * state screen. Each request carries one argument, packed into a Bundle under a fixed key that the
 * destination reads back. Callers go through the companion factory methods; the private
 * constructor keeps the outer class from being instantiated.
 */
package com.evtero.connect.ui.session.stream

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.ui.session.state.StateFragment
import java.io.Serializable

class StreamFragmentDirections private constructor() {
  data class ActionStreamFragmentToVideoFragment(
    val video: Video
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_streamFragment_to_videoFragment

    /**
     * The argument type is checked at runtime, and Parcelable is tried before Serializable. If
     * Video is neither, the exception is thrown when navigation builds the arguments, not when the
     * request is created.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Video::class.java)) {
        result.putParcelable("video", this.video as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Video::class.java)) {
        result.putSerializable("video", this.video as Serializable)
      } else {
        throw UnsupportedOperationException(Video::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  data class ActionStreamFragmentToStateFragment(
    val type: StateFragment.Type
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_streamFragment_to_stateFragment

    /**
     * If Type is an enum that does not implement Parcelable, it takes the Serializable branch,
     * since enums are Serializable. The "type" key must match the argument name the state screen
     * reads.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(StateFragment.Type::class.java)) {
        result.putParcelable("type", this.type as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(StateFragment.Type::class.java)) {
        result.putSerializable("type", this.type as Serializable)
      } else {
        throw UnsupportedOperationException(StateFragment.Type::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * Both factories return the NavDirections interface, so callers depend only on the action id and
   * the arguments.
   */
  companion object {
    public fun actionToVideoFragment(video: Video): NavDirections =
        ActionStreamFragmentToVideoFragment(video)

    public fun actionToStateFragment(type: StateFragment.Type): NavDirections =
        ActionStreamFragmentToStateFragment(type)
  }
}
