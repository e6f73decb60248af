/*
 * Wraps the two navigation actions leaving the home screen as NavDirections that carry only an
 * action id and no arguments.
 */
package com.evtero.connect.ui.landing.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evtero.connect.R

class HomeFragmentDirections {
  companion object {
    fun toInputDialogFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_inputDialogFragment)

    fun toInputFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_inputFragment)
  }
}
