/*
 * Declares suspend Retrofit calls that fetch an xtream session by id and post form-encoded
 * feedback for it.
 */
package com.evtero.connect.data.network.services

import com.evtero.connect.data.dto.evtero.Feedback
import com.evtero.connect.data.dto.evtero.XtreamSession
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface EvteRoService {
    /**
     * Relative paths without a leading slash resolve under the base URL's path.
     */
    @GET("public/xtreams/{xtreamId}/")
    suspend fun getXtreamSession(@Path("xtreamId") xtreamId: String): XtreamSession

    @FormUrlEncoded
    @POST("public/xtreams/{xtreamId}/feedback/")
    suspend fun submitFeedback(
        @Path("xtreamId") xtreamId: String,
        @Field("answer") answer: Feedback,
        @Field("notes") notes: String
    ): ResponseBody
}
