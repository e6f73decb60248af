package com.evtero.connect.data.network.services

import com.evtero.connect.data.dto.tokbox.Multimedia
import retrofit2.http.GET
import retrofit2.http.Query

interface FirebaseService {
    /**
     * The session id is sent as query parameter s, e.g. dsmultimedia/?s=abc.
     */
    @GET("dsmultimedia/")
    suspend fun getMultimedia(
        @Query("s") sessionId: String,
    ): List<Multimedia>
}
