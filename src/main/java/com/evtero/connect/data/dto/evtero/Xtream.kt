/*
 * Pairs an id, a nested Config and a team name, read from JSON and passed as a Parcel. The Parcel
 * holds the id string, then Config's own fields, then the team string. createFromParcel reads them
 * back in that same order.
 */
package com.evtero.connect.data.dto.evtero

import android.os.Parcel
import android.os.Parcelable
import com.evtero.connect.util.parcelableCreator
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Xtream(
    @Json(name = "idxtreams") val idXtreams: String,
    @Json(name = "config") val config: Config,
    @Json(name = "team") val team: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idXtreams)
        // Config is written inline with no type marker, so reading it needs Config's creator at
        // exactly this position.
        config.writeToParcel(parcel, 0)
        parcel.writeString(team)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Xtream> {
        override fun createFromParcel(parcel: Parcel): Xtream {
            return Xtream(
                parcel.readString()!!,
                parcelableCreator<Config>().createFromParcel(parcel),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Xtream?> {
            return arrayOfNulls(size)
        }
    }
}
