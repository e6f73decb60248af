/*
 * Moves the dialog's optional name into and out of a Bundle under the key userName, and a bundle
 * without that key gives null.
 */
package com.evtero.connect.ui.session.stream

import android.os.Bundle
import androidx.navigation.NavArgs

data class EditUserNameDialogArgs(
  val userName: String? = null
) : NavArgs {
  fun toBundle(): Bundle = Bundle().apply { putString("userName", userName) }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditUserNameDialogArgs {
      bundle.classLoader = EditUserNameDialogArgs::class.java.classLoader
      return EditUserNameDialogArgs(bundle.getString("userName"))
    }
  }
}
