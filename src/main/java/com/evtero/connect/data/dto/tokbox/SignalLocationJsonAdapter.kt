/*
 * Moshi adapter that reads and writes SignalLocation as a JSON object with the keys streamId and
 * position. fromJson accepts the keys in any order and collects them into nullable locals. It
 * builds the object only after the closing brace. toJson always writes streamId first, then
 * position.
 */
package com.evtero.connect.data.dto.tokbox

import com.evtero.connect.data.dto.geolocation.Geolocation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignalLocationJsonAdapter(moshi: Moshi) : JsonAdapter<SignalLocation>() {
  /**
   * selectName returns the index in this list, so 0 means streamId and 1 means position;
   * reordering the list changes what the when branches mean.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("streamId", "position")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "streamId")

  private val geolocationAdapter: JsonAdapter<Geolocation> = moshi.adapter(Geolocation::class.java, emptySet(),
      "position")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SignalLocation").append(')') }

  public override fun fromJson(reader: JsonReader): SignalLocation {
    var streamId: String? = null
    var position: Geolocation? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null value fails here; if a key is repeated, the last
        // value is kept.
        0 -> streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId", "streamId", reader)
        1 -> position = geolocationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key fails here; for example, {"streamId":"a"} throws because position is missing.
    return SignalLocation(
        streamId = streamId ?: throw Util.missingProperty("streamId", "streamId", reader),
        position = position ?: throw Util.missingProperty("position", "position", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: SignalLocation?) {
    // A null value is rejected rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("streamId")
    stringAdapter.toJson(writer, value.streamId)
    writer.name("position")
    geolocationAdapter.toJson(writer, value.position)
    writer.endObject()
  }
}
