/*
 * Runs the live session screen: it wires the camera and mute buttons to the activity-scoped
 * SessionViewModel and keeps the player, multimedia, progress bar and audio mode in step with that
 * model's observed data. Each status change can navigate to a state or video screen through
 * StreamFragmentDirections, and is then forwarded to the host's SessionCallback. multimediaView is
 * assigned before any observer is registered, because the multimedia and program-type observers
 * write to it.
 */
package com.evtero.connect.ui.session.stream

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.data.dto.tokbox.ProgramType
import com.evtero.connect.ui.session.SessionCallback
import com.evtero.connect.ui.session.SessionViewModel
import com.evtero.connect.ui.session.state.StateFragment
import com.evtero.connect.ui.session.views.MultimediaView
import com.evtero.connect.ui.session.views.player.PlayerView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class StreamFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment and the screens it navigates to share one session
     * state.
     */
    private val viewModel: SessionViewModel by sharedViewModel()

    /**
     * Taken from the activity's layout, not this fragment's; reading it before onActivityCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var multimediaView: MultimediaView

    /**
     * Stays null when the host does not implement SessionCallback, and status forwarding is then
     * skipped.
     */
    private var callback: SessionCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SessionCallback) {
            this.callback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stream, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fails with a null pointer exception if the fragment has no activity at this point.
        multimediaView = activity!!.findViewById(R.id.multimedia_view)

        requireView().findViewById<ImageButton>(R.id.button_camera).setOnClickListener {
            viewModel.switchCamera()
        }

        // A checked box passes true, so checked means audio is published.
        requireView().findViewById<CheckBox>(R.id.button_mute).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setPublishAudio(isChecked)
        }

        viewModel.status.observe(viewLifecycleOwner, Observer { status ->
            handleStatus(status)
        })

        viewModel.subscribers.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<PlayerView>(R.id.player_view).setItems(it)
        })

        viewModel.currentMultimedia.observe(viewLifecycleOwner, Observer {
            // A null multimedia both hides the view and is still assigned to it.
            multimediaView.visibility = if (it != null) View.VISIBLE else View.GONE
            multimediaView.multimedia = it
        })

        viewModel.programType.observe(viewLifecycleOwner, Observer { programType ->
            applyProgramType(programType)
        })

        // The value may be null; only true shows the bar, so null hides it like false.
        viewModel.downloading.observe(viewLifecycleOwner, Observer { isLoading ->
            requireView().findViewById<ProgressBar>(R.id.loading_bar).visibility = if (isLoading == true) View.VISIBLE else View.GONE
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        this.callback = null
    }

    /**
     * Only CONNECTING, WAITING, WAITING_QUEUE, WAITING_MODERATION and QUEUE_FULL navigate; any
     * other status keeps this screen. For example, WAITING opens the state screen with
     * HOST_UNAVAILABLE.
     */
    private fun handleStatus(status: SessionViewModel.Status) {
        Timber.d("Manage session status: ${status.name}")
        val navController = findNavController()

        when (status) {
            SessionViewModel.Status.CONNECTING -> navController.navigate(
                StreamFragmentDirections.actionToStateFragment(
                    StateFragment.Type.CONNECTING
                )
            )
            SessionViewModel.Status.WAITING -> navController.navigate(
                StreamFragmentDirections.actionToStateFragment(
                    StateFragment.Type.HOST_UNAVAILABLE
                )
            )
            SessionViewModel.Status.WAITING_QUEUE -> navController.navigate(
                StreamFragmentDirections.actionToVideoFragment(
                    Video.VIDEO_QUEUE
                )
            )
            SessionViewModel.Status.WAITING_MODERATION -> navController.navigate(
                StreamFragmentDirections.actionToVideoFragment(
                    Video.VIDEO_MODERATION
                )
            )
            SessionViewModel.Status.QUEUE_FULL -> navController.navigate(
                StreamFragmentDirections.actionToStateFragment(
                    StateFragment.Type.QUEUE_FULL
                )
            )
            else -> {
            }
        }

        // Runs for every status, after any navigation call, including statuses that cause no
        // navigation.
        callback?.onStatusChanged(status)
    }

    /**
     * FULLSCREEN turns full audio on, COLAS and PIP turn it off, and null or any other type leaves
     * the current setting unchanged.
     */
    private fun applyProgramType(programType: ProgramType?) {
        when (programType) {
            ProgramType.FULLSCREEN -> multimediaView.setFullAudio(true)
            ProgramType.COLAS, ProgramType.PIP -> multimediaView.setFullAudio(false)
            else -> {
            }
        }
    }

}
