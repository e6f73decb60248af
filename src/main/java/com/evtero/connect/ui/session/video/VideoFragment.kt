/*
 * Plays session videos and reacts to the session status held in a view model shared with the host
 * activity. The first video comes from the navigation arguments once the activity is created.
 * After that, each status either swaps the playing video, pops this screen or opens a state
 * screen, and is then passed to the host if it implements SessionCallback.
 */
package com.evtero.connect.ui.session.video

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.ui.session.SessionCallback
import com.evtero.connect.ui.session.SessionViewModel
import com.evtero.connect.ui.session.state.StateFragment
import kotlinx.android.synthetic.main.fragment_video.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class VideoFragment : Fragment() {

    /**
     * Koin scopes this view model to the host activity, so status changes made elsewhere in the
     * session reach this screen.
     */
    private val viewModel: SessionViewModel by sharedViewModel()
    private val args: VideoFragmentArgs by navArgs()
    /**
     * Non-null only between onAttach and onDetach, and only when the host implements
     * SessionCallback.
     */
    private var callback: SessionCallback? = null
    /**
     * Read by dispatchStatus to skip reloading the video that is already playing.
     */
    private lateinit var video:Video

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    /**
     * Stores the current video and plays it in the player.
     */
    fun setVideo(video: Video) {
        this.video=video
        // Needs the view inflated by onCreateView, since videos_player is looked up in it.
        videos_player.playVideo(video)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        this.callback = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SessionCallback) {
            callback = context
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listen to the status to modify the visuals
        viewModel.status.observe(viewLifecycleOwner, Observer {
            dispatchStatus(it)
        })
        // LiveData delivers values only once the view lifecycle has started, so this runs before
        // the first dispatchStatus and video is set by the time it is read.
        setVideo(args.video)
    }


    private fun dispatchStatus(status: SessionViewModel.Status) {
        Timber.d("Manage session status: ${status.name}")
        val navController = findNavController()
        when (status) {
            SessionViewModel.Status.LIVE_TESTING, SessionViewModel.Status.LIVE -> navController.popBackStack()
            SessionViewModel.Status.CONNECTING -> {
                navController.navigate(VideoFragmentDirections.actionToStateFragment(StateFragment.Type.CONNECTING))
            }
            SessionViewModel.Status.WAITING -> {
                // Navigate to not video
                navController.navigate(VideoFragmentDirections.actionToStateFragment(StateFragment.Type.HOST_UNAVAILABLE))
            }
            SessionViewModel.Status.WAITING_QUEUE -> {
                // After the first WAITING_QUEUE swaps to the queue video, later WAITING_QUEUE
                // statuses compare equal, so the video is not restarted each time.
                if(video!=Video.VIDEO_QUEUE) {
                    setVideo(Video.VIDEO_QUEUE)
                }
            }
            SessionViewModel.Status.WAITING_MODERATION -> {
                    if(video!=Video.VIDEO_MODERATION) {
                        setVideo(Video.VIDEO_MODERATION)
                    }
            }
            SessionViewModel.Status.QUEUE_FULL -> {
                // Navigate to not video
                navController.navigate(VideoFragmentDirections.actionToStateFragment(StateFragment.Type.QUEUE_FULL))
            }
        }
        //dispatch to the attached activity
        callback?.onStatusChanged(status)
    }
}
