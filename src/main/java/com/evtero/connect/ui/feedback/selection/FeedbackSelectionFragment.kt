/*
 * Shows the post-session rating screen, using the session id and user name passed in as navigation
 * arguments. It fills two headline texts with partly colored spans and wires three rating buttons.
 * The top rating is sent at once through the view model, which is shared with the other feedback
 * screens. The two lower ratings open the notes screen, carrying the rating and the session id. A
 * press on Back does not pop this screen; it is handed to the view model instead.
 */
package com.evtero.connect.ui.feedback.selection

import android.animation.LayoutTransition.CHANGING
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.ui.feedback.FeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.evtero.connect.util.colored

class FeedbackSelectionFragment : Fragment() {

    private val args: FeedbackSelectionFragmentArgs by navArgs()
    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so this screen and the
     * notes screen share one FeedbackViewModel and its state.
     */
    private val viewModel: FeedbackViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_feedback_selection, container, false
        )
    }

    /**
     * Views are looked up here, after onCreateView has inflated the layout; requireView() would
     * throw before that.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState)
        // Animate layout changes inside the container
        val rootLayout = requireView().findViewById<ConstraintLayout>(R.id.container)
        // Enabling CHANGING animates the container's children when their size or position changes,
        // not just when views are added or removed.
        rootLayout.layoutTransition.enableTransitionType(CHANGING)

        // Texts adjust depending on context
        val secondaryColor = ContextCompat.getColor(requireContext(), R.color.marigold)

        // The subtitle is joined from five pieces in order: pieces two and four are tinted
        // marigold, and the user name sits uncolored between them.
        requireView().findViewById<TextView>(R.id.feedback_text_subtitle).text = SpannableStringBuilder().apply {
            append(getString(R.string.feedback_you_can_relax_1))
            append(getString(R.string.feedback_you_can_relax_2).colored(secondaryColor))
            append(args.userName)
            append(getString(R.string.feedback_you_can_relax_3))
            // The fourth string is a format string that takes the app name as its argument.
            append(getString(R.string.feedback_you_can_relax_4, getString(R.string.app_name)).colored(secondaryColor))
        }

        requireView().findViewById<TextView>(R.id.feedback_text_experience).text = SpannableStringBuilder().apply {
            append(getString(R.string.feedback_how_was_the_experience_1))
            append(getString(R.string.feedback_how_was_the_experience_2).colored(secondaryColor))
        }

        requireView().findViewById<Button>(R.id.feedback_button_good).setOnClickListener {
            // This is the only rating sent straight from this screen, with no note (null); any
            // navigation afterwards must come from the view model.
            viewModel.sendFeedback(args.sessionId, Feedback.EXCELLENT, null)
        }

        requireView().findViewById<Button>(R.id.feedback_button_regular).setOnClickListener {
            // NOT_BAD and BAD both open the notes screen, differing only in the rating argument.
            findNavController().navigate(FeedbackSelectionFragmentDirections.actionToFeedbackNotes(Feedback.NOT_BAD, args.sessionId))
        }

        requireView().findViewById<Button>(R.id.feedback_button_bad).setOnClickListener {
            findNavController().navigate(FeedbackSelectionFragmentDirections.actionToFeedbackNotes(Feedback.BAD, args.sessionId))
        }

        // Tying the callback to this fragment's lifecycle keeps it active only while the fragment
        // is, and it is enabled from the start, so Back never pops this screen directly.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.triggerNavigation()
            }
        })
    }
}
