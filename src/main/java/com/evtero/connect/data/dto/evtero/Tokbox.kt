/*
 * Holds the session id, token and API key from one JSON object and lets them travel between
 * Android components as a Parcel. The Parcel holds three strings in a fixed order that
 * writeToParcel and createFromParcel must both keep.
 */
package com.evtero.connect.data.dto.evtero

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Tokbox(
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "token") val token: String,
    @Json(name = "apiKey") val apiKey: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionId)
        parcel.writeString(token)
        parcel.writeString(apiKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tokbox> {
        override fun createFromParcel(parcel: Parcel): Tokbox {
            // Reads the strings in the order writeToParcel wrote them, and a null string makes !!
            // throw.
            return Tokbox(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Tokbox?> {
            return arrayOfNulls(size)
        }
    }
}
