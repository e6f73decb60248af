/*
 * Describes a media item read from JSON and chooses its playback address and program layout.
 * getPlaybackUri picks url or urlApps from the file type's subtype and the status, and
 * getProgramType lets the media type override onProgramType.
 */
package com.evtero.connect.data.dto.tokbox

import android.net.Uri
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import timber.log.Timber

@JsonClass(generateAdapter = true)
data class Multimedia(
    @Json(name = "key")
    val id: String,
    @Json(name = "fileType")
    val fileType: String = "",
    @Json(name = "name")
    val name: String = "",
    @Json(name = "type")
    val type: Type = Type.UNKNOWN,
    @Json(name = "onProgramType")
    var onProgramType: ProgramType = ProgramType.UNKNOWN,
    @Json(name = "url")
    val url: String = "",
    @Json(name = "urlApps")
    val urlApps: String = "",
    @Json(name = "status")
    val status: String = "",
    @Json(name = "enabled")
    val isEnabled: Boolean = false
) {
  fun getPlaybackUri(): Uri {
    val uri: Uri
    // For "video/mp4" the subtype is "mp4"; without a slash, as in the empty default, it is empty.
    val splittedMimeType = fileType.split("/")
    val type = splittedMimeType.getOrElse(1) { "" }
    // A subtype found in getNonCacheableValues plays from url, and urlApps is not used even if it
    // is set.
    if (getNonCacheableValues().contains(type)) {
      Timber.d("Loading NORMAL VIDEO")
      uri = Uri.parse(url)
    } else {
      // urlApps is used only when status is exactly success and urlApps is not empty; in any other
      // case, url is the fallback.
      if (status == "success" && urlApps.isNotEmpty()) {
        Timber.d("Loading HLS VIDEO::${Uri.parse(urlApps)}")
        uri = Uri.parse(urlApps)
      } else {
        Timber.d("Loading NORMAL VIDEO FALLBACK:${Uri.parse(url)}}")
        uri = Uri.parse(url)
      }
    }
    return uri
  }

  /**
   * AUDIO and JINGLE set a fixed layout whatever onProgramType holds; any other type returns the
   * stored value.
   */
  fun getProgramType(): ProgramType {
    return when {
      type == Type.AUDIO -> ProgramType.FULLSCREEN
      type == Type.JINGLE -> ProgramType.PIP
      else -> onProgramType
    }
  }
}
