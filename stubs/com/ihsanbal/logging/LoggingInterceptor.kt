// Stand-in for the OkHttp logging interceptor of com.ihsanbal.logging: when loggable it hands on to
// okhttp3's HttpLoggingInterceptor, writing through OkHttp's Platform log with the request tag
// until the response line ("<--") and the response tag after it; otherwise it just proceeds.
package com.ihsanbal.logging

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.platform.Platform
import okhttp3.logging.HttpLoggingInterceptor

class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!builder.isLoggable) return chain.proceed(chain.request())
        var tag = builder.requestTag
        val logging = HttpLoggingInterceptor { message ->
            if (message.startsWith("<--")) tag = builder.responseTag
            Platform.get().log(builder.logType, "$tag: $message", null)
        }
        logging.level = HttpLoggingInterceptor.Level.valueOf(builder.logLevel.name)
        return logging.intercept(chain)
    }

    class Builder {
        internal var isLoggable = false
        internal var logLevel = Level.BASIC
        internal var logType = Platform.INFO
        internal var requestTag = "OkHttp"
        internal var responseTag = "OkHttp"

        fun loggable(loggable: Boolean) = apply { isLoggable = loggable }
        fun setLevel(level: Level) = apply { logLevel = level }
        fun log(type: Int) = apply { logType = type }
        fun request(tag: String) = apply { requestTag = tag }
        fun response(tag: String) = apply { responseTag = tag }
        fun build() = LoggingInterceptor(this)
    }
}
