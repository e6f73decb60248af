/*
 * Shows the landing home screen and, when its next button is pressed, navigates to one of two
 * input destinations. The choice is made by ViewUtils.isSmallScreen on the fragment's context:
 * when it returns true the dialog variant opens, otherwise the input fragment. Both actions come
 * from HomeFragmentDirections and run through the fragment's NavController.
 */
package com.evtero.connect.ui.landing.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.evtero.connect.util.ViewUtils
import com.evtero.connect.R

class HomeFragment : Fragment() {
    companion object {
        /**
         * Uses requireContext and findNavController, so it must be called only while the fragment
         * is attached and hosted in a navigation graph; otherwise these calls throw.
         */
        fun navigateToNextScreen(fragment: HomeFragment) {
            val isSmallScreen = ViewUtils.isSmallScreen(fragment.requireContext())
            if (isSmallScreen) {
                val actionToInputDialogFragment =
                    HomeFragmentDirections.toInputDialogFragment()
                fragment.findNavController()
                    .navigate(actionToInputDialogFragment)
            } else {
                val actionToInputFragment =
                    HomeFragmentDirections.toInputFragment()
                fragment.findNavController()
                    .navigate(actionToInputFragment)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView throws if no view exists, so this wiring relies on onCreateView having
        // returned the inflated layout.
        requireView().findViewById<Button>(R.id.next_button).setOnClickListener {
            navigateToNextScreen(this)
        }
    }
}
