/*
 * Shows a welcome screen that builds two texts from plain and primary-colored parts, one part
 * being the team from the session argument, then takes a name. The Done key and the next button
 * both call next(). next() ignores an empty name and otherwise navigates on with the session and
 * name, choosing the target by canDrawOverlays().
 */
package com.evtero.connect.ui.landing.welcome

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import kotlinx.android.synthetic.main.fragment_welcome.*
import com.evtero.connect.util.canDrawOverlays
import com.evtero.connect.util.colored
import com.evtero.connect.util.hideKeyboard

class WelcomeFragment : Fragment() {

    /**
     * Parsed lazily from the fragment arguments on first access; because session is required,
     * access fails when it is absent.
     */
    private val args by navArgs<WelcomeFragmentArgs>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, including the one after next() navigates away.
        hideKeyboard()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Introduction
        intro_text.run {
            // The order of appends fixes the coloring: parts 1, 2 and 4 stay plain, while the app
            // name and part 3 get the primary color.
            val primary = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
            text = SpannableStringBuilder().apply {
                append(getString(R.string.welcome_welcome_message_1))
                append(getString(R.string.app_name).colored(primary))
                append(getString(R.string.welcome_welcome_message_2))
                append(getString(R.string.welcome_welcome_message_3).colored(primary))
                append(getString(R.string.welcome_welcome_message_4))
            }
        }

        // Info
        info_text.run {
            val primary = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
            text = SpannableStringBuilder().apply {
                append(getString(R.string.welcome_we_know_1))
                append(args.session.xtream.team.colored(primary))
                append(getString(R.string.welcome_we_know_2))
            }
        }

        // Input
        input_edit_text.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only Done is consumed (true). Other actions return false so the view's default
                // handling still runs.
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next()
                    true
                } else {
                    false
                }
            }
        })
        input_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeps the button enabled exactly while text exists; this fires only on change,
                // so the state before typing comes from the layout.
                next_button.isEnabled = s.toString().isNotEmpty()
            }
        })

        // Next button
        next_button.setOnClickListener { next() }
    }

    private fun next() {
        val name = input_edit_text.text.toString()
        // Checked again because the Done key reaches next() without passing the disabled button.
        if (name.isNotEmpty()) {
            when {
                // If canDrawOverlays() is true the user goes to the name screen, otherwise to
                // permissions, both carrying the same session and name.
                requireContext().canDrawOverlays() -> WelcomeFragmentDirections.actionToNameFragment(args.session, name)
                else -> WelcomeFragmentDirections.actionToPermissionsFragment(args.session, name)
            }.let { findNavController().navigate(it) }
        }
    }
}
