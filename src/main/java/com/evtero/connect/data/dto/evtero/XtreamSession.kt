/*
 * Bundles an Xtream, a Tokbox and a Role from one JSON response and passes them as a Parcel. Each
 * part writes its fields back to back with no separators or type markers. createFromParcel must
 * therefore call the creators in the same order: Xtream, Tokbox, Role.
 */
package com.evtero.connect.data.dto.evtero

import android.os.Parcel
import android.os.Parcelable
import com.evtero.connect.util.parcelableCreator
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XtreamSession(
    @Json(name = "xtream") val xtream: Xtream,
    @Json(name = "tokbox") val tokbox: Tokbox,
    @Json(name = "role") val role: Role
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        xtream.writeToParcel(parcel, 0)
        tokbox.writeToParcel(parcel, 0)
        role.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XtreamSession> {
        override fun createFromParcel(parcel: Parcel): XtreamSession {
            // Reading any part out of order would misalign every read that follows it.
            return XtreamSession(
                Xtream.CREATOR.createFromParcel(parcel),
                Tokbox.CREATOR.createFromParcel(parcel),
                parcelableCreator<Role>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<XtreamSession?> {
            return arrayOfNulls(size)
        }
    }
}
