/*
 * Moshi adapter for SignalRedirectTo, whose Kotlin property sessionId is stored under the JSON key
 * redirectTo. Reading skips unknown keys and requires that key to hold a non-null string.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignalRedirectToJsonAdapter(moshi: Moshi) : JsonAdapter<SignalRedirectTo>() {
  /**
   * Matching uses the JSON key, not the property name, so {"sessionId":"x"} is skipped as unknown
   * and then fails as missing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("redirectTo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "sessionId")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SignalRedirectTo").append(')') }

  public override fun fromJson(reader: JsonReader): SignalRedirectTo {
    var sessionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The error names both the property and its JSON key.
        0 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "redirectTo", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SignalRedirectTo(
        sessionId = sessionId ?: throw Util.missingProperty("sessionId", "redirectTo", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: SignalRedirectTo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // This writes the key redirectTo, so {"redirectTo":"s2"} round-trips to
    // SignalRedirectTo("s2").
    writer.name("redirectTo")
    stringAdapter.toJson(writer, value.sessionId)
    writer.endObject()
  }
}
