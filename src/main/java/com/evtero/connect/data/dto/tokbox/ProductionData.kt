/*
 * Holds a production's lists of videos, audios and multimedia items, and each list defaults to an
 * empty mutable list when it is not supplied.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductionData(
    @Json(name = "videos") val videos: List<Video> = mutableListOf(),
    @Json(name = "audios") val audios: List<Audio> = mutableListOf(),
    @Json(name = "multimedia") val multimedia: List<Multimedia> = mutableListOf()
) {
    /**
     * Empties the lists in place through an ArrayList cast, so anything holding the same list
     * instances sees them emptied too.
     */
    fun clearLists() {
        (this.videos as ArrayList<Video>).clear()
        (this.audios as ArrayList<Audio>).clear()
        (this.multimedia as ArrayList<Multimedia>).clear()
    }

    /**
     * Returns false when the video list is empty.
     */
    fun hasActiveVideo(): Boolean = this.videos.any { it.isEnabled && it.isMainCamera }

}
