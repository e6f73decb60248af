/*
 * Shows the waiting screens of a session and moves away from them as the shared SessionViewModel
 * reports new statuses. Statuses arrive through LiveData tied to the view lifecycle. handleStatus
 * swaps the layout inside the state container, navigates to the video screen, or pops back once
 * the session is live. Every status is then forwarded to the host activity if it implements
 * SessionCallback.
 */
package com.evtero.connect.ui.session.state

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.ui.session.SessionCallback
import com.evtero.connect.ui.session.SessionViewModel
import com.evtero.connect.ui.session.SessionViewModel.Status.*
import com.evtero.connect.ui.session.views.MultimediaView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class StateFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment sees the same session state as the other fragments.
     */
    private val viewModel: SessionViewModel by sharedViewModel()
    private val args: StateFragmentArgs by navArgs()

    /**
     * The last state inflated into the container; null means the container is empty.
     */
    private var currentState: Type? = null
    private var sessionCallback: SessionCallback? = null
    private lateinit var multimediaView: MultimediaView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new view has an empty state container, whatever the last view showed.
        currentState = null
        return inflater.inflate(R.layout.fragment_state, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        sessionCallback = null
    }

    fun showState(type: Type) {
        // A status such as CONNECTING that arrives twice does not re-inflate the same layout.
        if (currentState == type) return
        currentState = type
        val layout = when (type) {
            Type.CONNECTING -> R.layout.fragment_state_connecting
            Type.QUEUE_FULL -> R.layout.fragment_state_queue_full
            Type.HOST_UNAVAILABLE -> R.layout.fragment_state_host_unavailable
        }
        requireView().findViewById<ConstraintLayout>(R.id.state_container).run {
            // Only one state layout lives in the container at a time.
            removeAllViews()
            View.inflate(requireContext(), layout, this)
        }
    }

    private fun handleStatus(status: SessionViewModel.Status) {
        Timber.d("Manage session status: ${status.name}")
        when (status) {
            LIVE, LIVE_TESTING -> {
                // The session is running, so this state screen is left
                findNavController().popBackStack()
            }
            CONNECTING -> {
                showState(Type.CONNECTING)
            }
            WAITING -> {
                showState(Type.HOST_UNAVAILABLE)
            }
            QUEUE_FULL -> {
                showState(Type.QUEUE_FULL)
            }
            WAITING_QUEUE -> {
                val action = StateFragmentDirections.actionStateFragmentToVideoFragment(Video.VIDEO_QUEUE)
                findNavController().navigate(action)
            }
            WAITING_MODERATION -> {
                val action = StateFragmentDirections.actionStateFragmentToVideoFragment(Video.VIDEO_MODERATION)
                findNavController().navigate(action)
            }
            else -> {

            }
        }
        // This runs after navigation too, so the host hears about every status, including ones
        // that leave this screen.
        sessionCallback?.onStatusChanged(status)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SessionCallback) {
            sessionCallback = context
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first state comes from the navigation argument, before any status arrives from the
        // view model.
        showState(args.type)
        // The multimedia view belongs to the activity layout, not to this fragment's view.
        multimediaView = activity!!.findViewById(R.id.multimedia_view)
        viewModel.status.observe(viewLifecycleOwner) {
            handleStatus(it)
        }
        viewModel.currentMultimedia.observe(viewLifecycleOwner) {
            // A null multimedia hides the view; any other value shows it and is assigned to it.
            multimediaView.visibility = when (it) {
                null -> View.GONE
                else -> View.VISIBLE
            }
            multimediaView.multimedia = it
        }
    }

    enum class Type {
        CONNECTING,
        HOST_UNAVAILABLE,
        QUEUE_FULL
    }
}
