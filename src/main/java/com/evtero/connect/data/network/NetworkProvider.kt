/*
 * Builds the HTTP stack: an OkHttp client with 30-second connect, read and write timeouts plus a
 * request/response logging interceptor, and a Retrofit instance over a given client that converts
 * bodies with the given Moshi.
 */
package com.evtero.connect.data.network

import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class NetworkProvider {
    companion object {
        fun createRetrofit(
            baseUrl: String,
            okHttpClient: OkHttpClient,
            moshi: Moshi
        ): Retrofit {
            return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
        }

        /**
         * Each call creates a separate client and logging interceptor, so callers who want shared
         * connections must reuse the result.
         */
        fun createOkHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(createLoggingInterceptor())
                .build()
        }

        /**
         * Logs at BASIC level through the platform INFO logger, tagging entries Request and
         * Response.
         */
        fun createLoggingInterceptor(): LoggingInterceptor {
            return LoggingInterceptor.Builder()
                .loggable(false)
                .setLevel(Level.BASIC)
                .log(Platform.INFO)
                .request("Request")
                .response("Response")
                .build()
        }
    }
}
