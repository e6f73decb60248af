/*
 * Shows the media shared in a session, either as a still image loaded with Glide or through an
 * injected player bound to player_view. The view hides itself for audio-only media. Assigning
 * multimedia is the main entry point: the setter chooses image or player, switches the visibility
 * of the child views, and starts or pauses playback. The player is created lazily from Koin on
 * first use. It follows the hosting lifecycle when the context is a LifecycleOwner, and it is
 * released when the view is detached.
 */
package com.evtero.connect.ui.session.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.Video
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.dto.tokbox.Type
import com.evtero.connect.ui.player.DsExoPlayer
import kotlinx.android.synthetic.main.view_multimedia.view.*
import org.koin.core.KoinComponent
import org.koin.core.parameter.parametersOf

class MultimediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * The player is created on first access, from setup in init or from the multimedia setter. It
     * needs player_view, so the layout must be inflated before that access.
     */
    private val exoPlayer: DsExoPlayer by lazy { createExoPlayer() }

    var multimedia: Multimedia? = null
        set(value) {
            // Reload only when the media changes or nothing is playing
            if (field?.getPlaybackUri().toString() != value?.getPlaybackUri().toString() || !exoPlayer.isPlaying()) {
                field = value
                if (value != null) {
                    visibility = if (value.type == Type.AUDIO || value.type == Type.JINGLE) {
                        View.GONE
                    } else View.VISIBLE

                    when (value.type) {
                        Type.IMAGE -> {
                            visibility = View.VISIBLE
                            multimedia_image_view.visibility = View.VISIBLE
                            player_view.visibility = View.GONE
                        }
                        // Audio and jingles are still passed to the player below; only this view
                        // is hidden.
                        Type.AUDIO, Type.JINGLE -> visibility = View.GONE
                        else -> {
                            visibility = View.VISIBLE
                            multimedia_image_view.visibility = View.GONE
                            player_view.visibility = View.VISIBLE
                        }
                    }
                    if (value.type == Type.IMAGE) {
                        // Pauses any running video so its sound does not carry on behind the
                        // image.
                        if (exoPlayer.isPlaying()) exoPlayer.pause()
                        Glide.with(multimedia_image_view)
                            .load(value.getPlaybackUri()).into(multimedia_image_view)
                    } else exoPlayer.play(value)
                } else {
                    // Clearing the media hides the image and pauses the player, but it leaves
                    // player_view and this view's own visibility unchanged.
                    multimedia_image_view.visibility = View.GONE
                    exoPlayer.pause()
                }
            }
        }

    init {
        ViewGroup.inflate(context, R.layout.view_multimedia, this)
        // The player receives lifecycle events only when the view is inflated with a
        // LifecycleOwner context. Otherwise only the calls made by this view drive it.
        if (context is LifecycleOwner) setup(context.lifecycle)
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }

    private fun setup(lifecycle: Lifecycle) {
        lifecycle.addObserver(exoPlayer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        exoPlayer.pause()
        // The player is released whenever the view leaves the window, and stops following the
        // lifecycle it was added to.
        exoPlayer.release()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(exoPlayer)
    }

    fun setFullAudio(fullScreen: Boolean) {
        exoPlayer.setVolume(fullScreen)
    }

    /**
     * Passes player_view as the injection parameter so the created player renders into this view's
     * player_view.
     */
    private fun createExoPlayer(): DsExoPlayer = getKoin().get(null)
    {
        parametersOf(player_view)
    }

    fun playVideo(video: Video) {
        // Plays the URL directly without changing multimedia, so the setter's change check still
        // compares against the previous value.
        exoPlayer.play(video.videoUrl)
    }
}
