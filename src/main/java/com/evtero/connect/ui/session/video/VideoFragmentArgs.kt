/*
 * Reads the required video argument for the video screen out of a navigation Bundle and rejects a
 * missing or null value.
 */
package com.evtero.connect.ui.session.video

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.evtero.connect.data.dto.evtero.Video
import java.io.Serializable

data class VideoFragmentArgs(
    val video: Video
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoFragmentArgs {
            // The class loader must be set before the Bundle unmarshals a Parcelable or
            // Serializable Video.
            bundle.setClassLoader(VideoFragmentArgs::class.java.classLoader)
            val __video : Video?
            if (bundle.containsKey("video")) {
                // A Video that is neither Parcelable nor Serializable cannot be stored in a
                // Bundle, so the argument cannot be read at all.
                if (Parcelable::class.java.isAssignableFrom(Video::class.java) ||
                        Serializable::class.java.isAssignableFrom(Video::class.java)) {
                    __video = bundle.get("video") as Video?
                } else {
                    throw UnsupportedOperationException(Video::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is refused too, so VideoFragment can rely on a
                // non-null video.
                if (__video == null) {
                    throw IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"video\" is missing and does not have an android:defaultValue")
            }
            return VideoFragmentArgs(__video)
        }
    }

}
