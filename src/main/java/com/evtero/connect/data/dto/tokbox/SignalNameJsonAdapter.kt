/*
 * Moshi adapter for SignalName, the JSON object with the keys streamId and name. Reading accepts
 * the keys in any order, skips unknown keys and requires both string values. Writing emits
 * streamId first, then name.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignalNameJsonAdapter(moshi: Moshi) : JsonAdapter<SignalName>() {
  private val options: JsonReader.Options = JsonReader.Options.of("streamId", "name")

  /**
   * One String adapter serves both the streamId and the name fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "streamId")

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SignalName").append(')') }

  public override fun fromJson(reader: JsonReader): SignalName {
    var streamId: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The indexes 0 and 1 follow the Options order. A JSON null for either key throws, and a
        // repeated key keeps its last value.
        0 -> streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId", "streamId", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each absent key throws; for example, {"streamId":"s1"} fails on name.
    return SignalName(
        streamId = streamId ?: throw Util.missingProperty("streamId", "streamId", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: SignalName?) {
    // A null input is rejected instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("streamId")
    stringAdapter.toJson(writer, value.streamId)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
