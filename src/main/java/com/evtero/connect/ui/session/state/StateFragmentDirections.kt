/*
 * Builds the navigation action from the state screen to the video screen. The factory wraps a
 * Video in NavDirections, whose action id the navigation graph must define and whose bundle
 * carries the video to the destination.
 */
package com.evtero.connect.ui.session.state

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video

/**
 * Not instantiable; build actions through the companion factory methods.
 */
class StateFragmentDirections private constructor() {
  data class ActionStateFragmentToVideoFragment(
    val video: Video
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_stateFragment_to_videoFragment

    // Video is an enum, so it goes in as Serializable under the key the destination reads.
    override fun getArguments(): Bundle = Bundle().apply { putSerializable("video", video) }
  }

  companion object {
    fun actionStateFragmentToVideoFragment(video: Video): NavDirections =
        ActionStateFragmentToVideoFragment(video)
  }
}
