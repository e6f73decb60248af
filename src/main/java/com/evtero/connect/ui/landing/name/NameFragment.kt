/*
 * Shows the user's name and a welcome line built from several string resources, with the app name
 * and one phrase passed through colored with the primary color. Back and Next buttons let the user
 * return or move on to the permissions screen. The session and user name arrive as navigation
 * arguments and are forwarded unchanged to that destination. onCreateView inflates the layout
 * before onActivityCreated runs, so the lookups by id there find their views.
 */
package com.evtero.connect.ui.landing.name

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import com.evtero.connect.util.colored

class NameFragment : Fragment() {

    /**
     * Read from the fragment's arguments bundle through NameFragmentArgs.fromBundle on first
     * access, so a missing or null session or userName throws at that point.
     */
    private val args: NameFragmentArgs by navArgs()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.name_text)
            .apply { text = args.userName }

        val primaryColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)

        requireView().findViewById<TextView>(R.id.intro_text)
            .apply {
                // The pieces are appended in a fixed order: message 1, the app name, message 2,
                // message 3, then message 4. Changing the order of the appends changes the
                // sentence shown.
                text = SpannableStringBuilder().apply {
                    append(getString(R.string.welcome_welcome_message_1))
                    append(
                        getString(R.string.app_name).colored(primaryColor)
                    )
                    append(getString(R.string.welcome_welcome_message_2))
                    append(
                        getString(R.string.welcome_welcome_message_3).colored(
                            primaryColor
                        )
                    )
                    append(getString(R.string.welcome_welcome_message_4))
                }
            }

        requireView().findViewById<Button>(R.id.back_button)
            .setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<Button>(R.id.next_button).setOnClickListener {
            navigateToPermissions()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_name, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun navigateToPermissions() {
        // Both received arguments are passed on as they are, so the permissions screen gets the
        // same session and name.
        val action =
            NameFragmentDirections.actionNameFragmentToPermissionsFragment(args.session, args.userName)
        findNavController().navigate(action)
    }
}
