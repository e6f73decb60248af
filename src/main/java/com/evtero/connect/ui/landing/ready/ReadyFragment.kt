/*
 * Shows a get-ready screen that greets the user and asks them to turn the device, or goes straight
 * to the session screen when the device is already in landscape. The session and user name arrive
 * as navigation arguments. They are either forwarded to SessionActivity or used to fill the
 * screen's texts. All setup happens in onActivityCreated, after the layout from onCreateView
 * exists.
 */
package com.evtero.connect.ui.landing.ready

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import com.evtero.connect.ui.common.BackButton
import com.evtero.connect.ui.session.SessionActivity
import com.evtero.connect.util.colored

class ReadyFragment : Fragment() {
    /**
     * Read lazily from the fragment's arguments bundle, so a missing or null session or userName
     * throws on first access, not when the fragment is created.
     */
    private val args: ReadyFragmentArgs by navArgs()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_ready, container, false)

    override fun onDestroyView() = super.onDestroyView()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val orientation = requireContext().resources.configuration.orientation

        // In landscape the host activity is finished right after SessionActivity is started, so
        // this screen is never shown in that orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startActivity(SessionActivity.createIntent(requireContext(), args.session, args.userName))
            activity?.finish()
        } else {
            // Lets the device rotate freely; the landscape branch above is what hands off to the
            // session.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            requireView().findViewById<TextView>(R.id.event_name_text).text = args.session.xtream.team

            val accentColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)

            requireView().findViewById<TextView>(R.id.get_ready_text).apply {
                // Builds on the layout's existing text, then appends the user name, a part tinted
                // with colorPrimary and a plain closing part.
                val ssb = SpannableStringBuilder(text)
                ssb.append(args.userName)
                ssb.append(getString(R.string.ready_get_handsome_1).colored(accentColor))
                ssb.append(getString(R.string.ready_get_handsome_2))
                text = ssb
            }

            requireView().findViewById<TextView>(R.id.turn_device_text).apply {
                val ssb = SpannableStringBuilder(text)
                ssb.append(getString(R.string.ready_turn_device_1).colored(accentColor))
                ssb.append(getString(R.string.ready_turn_device_2))
                text = ssb
            }

            // Locks portrait before going back so the previous screen is not shown in landscape.
            requireView().findViewById<BackButton>(R.id.back_button).setOnClickListener {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                (activity as? ComponentActivity)?.onBackPressed()
            }
        }
    }
}
