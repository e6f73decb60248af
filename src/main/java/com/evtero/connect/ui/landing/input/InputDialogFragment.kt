/*
 * Shows a dialog whose entered text is passed to LandingViewModel.getSession. Koin's
 * sharedViewModel supplies the view model scoped to the host activity, not one owned by the
 * dialog. A text watcher enables the positive button only while the text has at least six
 * characters, and the keyboard Done action checks the same length itself. Either submit path calls
 * getSession and then dismisses, while the negative button only dismisses.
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
import androidx.fragment.app.DialogFragment
import com.evtero.connect.util.ViewUtils
import com.evtero.connect.R
import com.evtero.connect.ui.landing.LandingViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class InputDialogFragment : DialogFragment() {
    private val landingViewModel: LandingViewModel by sharedViewModel()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_input_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called after super, so the view is already torn down when ViewUtils receives the
        // fragment.
        ViewUtils.onViewDestroyed(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EditText>(R.id.dialog_edit_text)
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
                    // Recomputed from the full text on every edit, so five characters disable the
                    // button and typing a sixth enables it.
                    requireView().findViewById<Button>(R.id.dialog_positive).isEnabled =
                            s.toString().length >= 6
                }
            })
        requireView().findViewById<EditText>(R.id.dialog_edit_text)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val isValid = requireView().findViewById<EditText>(R.id.dialog_edit_text)
                        .text.toString().length >= 6
                    if (isValid) {
                        landingViewModel.getSession(
                            requireView().findViewById<EditText>(R.id.dialog_edit_text)
                                .text.toString()
                        )
                        dismiss()
                    }
                    // Returning true consumes Done even when the text is too short, leaving the
                    // dialog open with no session request; other actions return false and fall
                    // through to default handling.
                    true
                } else {
                    false
                }
            }
        requireView().findViewById<Button>(R.id.dialog_negative)
            .setOnClickListener {
                dismiss()
            }
        requireView().findViewById<Button>(R.id.dialog_positive)
            .setOnClickListener {
                // No length check on this path; it depends on the watcher having enabled the
                // button.
                landingViewModel.getSession(
                    requireView().findViewById<EditText>(R.id.dialog_edit_text)
                        .text.toString()
                )
                dismiss()
            }
    }
}
