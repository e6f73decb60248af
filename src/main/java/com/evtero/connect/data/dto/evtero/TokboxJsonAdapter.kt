/*
 * Converts Tokbox to and from JSON with Moshi, sending all three keys through one shared String
 * adapter. fromJson accepts the keys in any order and rejects an explicit null at once, but
 * detects a missing key only after the object ends. toJson writes the keys in a fixed order.
 */
package com.evtero.connect.data.dto.evtero

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TokboxJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Tokbox>() {
  /**
   * Indexes 0, 1 and 2 here are the branch numbers in fromJson, so reordering these names means
   * changing the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sessionId", "token", "apiKey")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sessionId")

  override fun fromJson(reader: JsonReader): Tokbox {
    var sessionId: String? = null
    var token: String? = null
    var apiKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a name not listed here, and a repeated key overwrites the value
      // read earlier.
      when (reader.selectName(options)) {
        0 -> {
            sessionId = stringAdapter.fromJson(reader)
            if (sessionId == null) {
                throw Util.unexpectedNull("sessionId", "sessionId", reader)
            }
        }
        1 -> {
            token = stringAdapter.fromJson(reader)
            if (token == null) {
                throw Util.unexpectedNull("token", "token", reader)
            }
        }
        2 -> {
            apiKey = stringAdapter.fromJson(reader)
            if (apiKey == null) {
                throw Util.unexpectedNull("apiKey", "apiKey", reader)
            }
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    // Missing keys are found only here, after the whole object has been read.
    reader.endObject()
    return Tokbox(
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
        token = token ?: throw Util.missingProperty("token", "token", reader),
        apiKey = apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Tokbox?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sessionId")
    stringAdapter.toJson(writer, value.sessionId)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("apiKey")
    stringAdapter.toJson(writer, value.apiKey)
    writer.endObject()
  }

  /**
   * The capacity of 28 is the exact length: 21 for the prefix, 6 for Tokbox and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Tokbox").append(')')
  }
}
