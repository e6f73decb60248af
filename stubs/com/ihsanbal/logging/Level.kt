// Stand-in for the logging interceptor's Level; each constant maps by name onto okhttp3's
// HttpLoggingInterceptor.Level.
package com.ihsanbal.logging

/**
 * Only BASIC, while the library's Level also has NONE, HEADERS and BODY.
 */
enum class Level { BASIC }
