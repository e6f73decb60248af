/*
 * Fragment counterpart of the input dialog: the entered text is passed to
 * LandingViewModel.getSession, using the view model Koin shares across the host activity. A text
 * watcher enables the connect button only while the text has at least six characters, and the
 * keyboard Done action repeats that check before calling getSession. Unlike the dialog, submitting
 * does not close this screen, and the back button delegates to the activity's back handling.
 */
package com.evtero.connect.ui.landing.input

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.evtero.connect.util.ViewUtils
import com.evtero.connect.R
import com.evtero.connect.ui.common.BackButton
import com.evtero.connect.ui.landing.LandingViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class InputFragment : Fragment() {
    private val landingViewModel: LandingViewModel by sharedViewModel()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_input, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ViewUtils.onViewDestroyed(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<BackButton>(R.id.back_button).setOnClickListener {
            // Routes through the activity so the same back handling applies as for the system back
            // key.
            requireActivity().onBackPressed()
        }
        requireView().findViewById<EditText>(R.id.input_edit_text)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val isValid = requireView().findViewById<EditText>(R.id.input_edit_text)
                        .text.toString().length >= 6
                    if (isValid) {
                        landingViewModel.getSession(
                            requireView().findViewById<EditText>(R.id.input_edit_text)
                                .text.toString()
                        )
                    }
                    // Done is consumed whether or not the text is valid; a short value just
                    // produces no call.
                    true
                } else {
                    false
                }
            }
        // Reads the current text at click time; the length limit is enforced only through the
        // button's enabled state.
        requireView().findViewById<Button>(R.id.connect_button).setOnClickListener {
            landingViewModel.getSession(
                requireView().findViewById<EditText>(R.id.input_edit_text)
                    .text.toString()
            )
        }
        requireView().findViewById<EditText>(R.id.input_edit_text)
            .addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // For example, typing a sixth character makes the length 6 and enables the
                    // button; deleting back to 5 disables it.
                    requireView().findViewById<Button>(R.id.connect_button).isEnabled =
                            s.toString().length >= 6
                }
            })
    }
}
