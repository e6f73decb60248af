/*
 * Reads and writes Audio as JSON through Moshi, with one Moshi adapter per value type. fromJson
 * reads the keys in one pass, matches each by its index in options, and requires stream_id; toJson
 * writes both keys.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AudioJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Audio>() {
  /**
   * Index 0 is stream_id and index 1 is enabled, which are the case labels in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stream_id", "enabled")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "streamId")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEnabled")

  override fun toString(): String = "GeneratedJsonAdapter(Audio)"

  override fun fromJson(reader: JsonReader): Audio {
    var streamId: String? = null
    // An absent enabled key leaves this false, while streamId starts as null so that a missing key
    // can be caught.
    var isEnabled: Boolean? = false
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId",
              "stream_id", reader)
        }
        1 -> {
          // A JSON null for enabled throws here and does not fall back to false.
          isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
              "enabled", reader)
        }
      }
    }
    reader.endObject()
    // Example: an object holding only enabled set to true throws a missing-property error for
    // stream_id.
    return Audio(
        streamId = streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
        isEnabled = isEnabled ?: false)
  }

  override fun toJson(writer: JsonWriter, value: Audio?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stream_id")
    stringAdapter.toJson(writer, value.streamId)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value.isEnabled)
    writer.endObject()
  }
}
