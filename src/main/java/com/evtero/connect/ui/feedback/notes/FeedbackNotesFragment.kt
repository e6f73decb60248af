/*
 * Last step of the feedback flow: it shows a subtitle with one highlighted phrase, a notes field
 * and two buttons. Send passes the session id and rating from the navigation args, plus the typed
 * text, to the ViewModel. That ViewModel is shared with the host activity, so the activity's
 * observers handle loading, errors and leaving the flow. The other button calls triggerNavigation
 * without sending anything.
 */
package com.evtero.connect.ui.feedback.notes

import android.animation.LayoutTransition
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import com.evtero.connect.ui.feedback.FeedbackViewModel
import com.evtero.connect.util.hideKeyboard
import com.evtero.connect.util.colored
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FeedbackNotesFragment : Fragment() {

    /**
     * sharedViewModel resolves the activity-scoped instance, the same one FeedbackActivity
     * observes.
     */
    private val viewModel: FeedbackViewModel by sharedViewModel()
    private val args: FeedbackNotesFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_notes, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //region Animate layout changes of the views already in the container
        val layout = view!!.findViewById<ConstraintLayout>(R.id.container)

        // CHANGING also animates views that move or resize because a sibling changed; this needs
        // the container to already have a LayoutTransition.
        layout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        //endregion


        //region Send button is enabled only while there is text
        val editText = view!!.findViewById<EditText>(R.id.feedback_notes_edit_feedback)

        // Runs after every edit, so clearing the field disables Send again.
        editText.doAfterTextChanged {
            val sendButton = view!!.findViewById<Button>(R.id.feedback_notes_send)

            sendButton.isEnabled = it!!.isNotEmpty()
        }
        //endregion


        val color = ContextCompat.getColor(requireContext(), R.color.marigold)
        val textSubtitle = view!!.findViewById<TextView>(R.id.feedbacknotes_text_subtitle)

        // The subtitle is built from three string resources, and only the middle one is recoloured
        // to marigold.
        val formattedText = SpannableStringBuilder()

        formattedText.append(getString(R.string.feedback_sorry_improve_1))
        formattedText.append(getString(R.string.feedback_sorry_improve_2).colored(color))
        formattedText.append(getString(R.string.feedback_sorry_improve_3))

        textSubtitle.text = formattedText

        view!!.findViewById<Button>(R.id.feedback_notes_send).setOnClickListener {
            hideKeyboard()

            // The field is read at click time, so the notes are whatever it holds at that moment.
            val editText = view!!.findViewById<EditText>(R.id.feedback_notes_edit_feedback)

            // Session and rating come from the navigation args; the typed text is the notes.
            viewModel.sendFeedback(
                sessionId = args.sessionId,
                feedback = args.feedbackQuality,
                notes = editText.text.toString()
            )
        }

        view!!.findViewById<Button>(R.id.feedback_notes_more_progs).setOnClickListener {
            hideKeyboard()

            viewModel.triggerNavigation()
        }
    }
}
