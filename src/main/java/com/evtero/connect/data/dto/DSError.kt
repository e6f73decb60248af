/*
 * Wraps a throwable in an Error tagged with a category, and maps common network exceptions to
 * categories.
 */
package com.evtero.connect.data.dto

import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

class DSError(val type: Type = Type.UNKNOWN, val throwable: Throwable = Throwable()) : Error(throwable) {

    enum class Type {
        NO_LOCATION,
        NO_LOCATION_PERMISSIONS,
        FIREBASE_TOO_MANY_REQUESTS,
        UNAUTHORIZED,
        NO_INTERNET,
        TIMEOUT,
        UNKNOWN,
    }

    companion object {
        /**
         * UnknownHostException becomes NO_INTERNET and TimeoutException becomes TIMEOUT; anything
         * else becomes UNKNOWN, so the other types are never produced here.
         */
        fun fromThrowable(throwable: Throwable) = when (throwable) {
            is UnknownHostException -> DSError(Type.NO_INTERNET, throwable)
            is TimeoutException -> DSError(Type.TIMEOUT, throwable)
            else -> DSError(Type.UNKNOWN, throwable)
        }
    }
}
