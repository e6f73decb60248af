/*
 * Moshi adapter for SignalLockName as a JSON object with the single key name. Reading tolerates
 * extra keys but requires name to be present and non-null.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignalLockNameJsonAdapter(moshi: Moshi) : JsonAdapter<SignalLockName>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SignalLockName").append(')') }

  public override fun fromJson(reader: JsonReader): SignalLockName {
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Extra keys go to the -1 branch and are skipped, so {"name":"Cam 1","x":2} yields
        // SignalLockName("Cam 1"); an explicit null throws.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing name, as in {}, throws here after the whole object has been consumed.
    return SignalLockName(
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: SignalLockName?) {
    // Writing null throws; wrap the adapter with nullSafe() to handle nullable values.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
