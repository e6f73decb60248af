/*
 * Holds string lists; only mediaTypes is public, and getNonCacheableValues returns the private
 * mutable list itself.
 */
package com.evtero.connect.data.dto.tokbox

val mediaTypes = arrayListOf("video", "audio")

private val nonCacheableValues = arrayListOf("nonecacheable")

private val videoFormats = arrayListOf("mp4", "mov", "webm", "quicktime")

@Suppress("KDocMissingDocumentation")
fun getNonCacheableValues() = nonCacheableValues
