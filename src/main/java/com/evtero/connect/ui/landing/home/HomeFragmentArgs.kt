/*
 * Reads the optional deepLinkId navigation argument from a Bundle into an immutable value object.
 */
package com.evtero.connect.ui.landing.home

import android.os.Bundle
import androidx.navigation.NavArgs

data class HomeFragmentArgs(
    val deepLinkId: String? = null
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HomeFragmentArgs {
            bundle.classLoader = HomeFragmentArgs::class.java.classLoader
            return HomeFragmentArgs(
                if (bundle.containsKey("deepLinkId")) {
                    bundle.getString("deepLinkId")
                } else {
                    null
                }
            )
        }
    }
}
