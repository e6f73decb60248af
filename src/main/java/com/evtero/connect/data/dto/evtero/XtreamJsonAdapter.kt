/*
 * Converts Xtream to and from JSON with Moshi. The JSON key idxtreams differs in case from the
 * idXtreams property, and Config values go to an adapter supplied by Moshi. fromJson accepts the
 * keys in any order and fails at once on an explicit null. It fails on a missing key only after
 * the object closes. toJson writes the three keys in a fixed order.
 */
package com.evtero.connect.data.dto.evtero

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class XtreamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Xtream>() {
  /**
   * Positions here match the when branches 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("idxtreams", "config", "team")

  /**
   * One String adapter serves both idXtreams and team.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "idXtreams")

  private val configAdapter: JsonAdapter<Config> = moshi.adapter(Config::class.java, emptySet(),
      "config")

  override fun fromJson(reader: JsonReader): Xtream {
    var idXtreams: String? = null
    var config: Config? = null
    var team: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            idXtreams = stringAdapter.fromJson(reader)
            if (idXtreams == null) {
                // The first name is the Kotlin property and the second is the JSON key, so the
                // error reports both.
                throw Util.unexpectedNull("idXtreams", "idxtreams", reader)
            }
        }
        1 -> {
            config = configAdapter.fromJson(reader)
            if (config == null) {
                throw Util.unexpectedNull("config", "config", reader)
            }
        }
        2 -> {
            team = stringAdapter.fromJson(reader)
            if (team == null) {
                throw Util.unexpectedNull("team", "team", reader)
            }
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Skipping both the name and the value keeps the reader on the next key, even when the
            // value is a nested object or array.
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Xtream(
        idXtreams = idXtreams ?: throw Util.missingProperty("idXtreams", "idxtreams", reader),
        config = config ?: throw Util.missingProperty("config", "config", reader),
        team = team ?: throw Util.missingProperty("team", "team", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Xtream?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("idxtreams")
    stringAdapter.toJson(writer, value.idXtreams)
    writer.name("config")
    configAdapter.toJson(writer, value.config)
    writer.name("team")
    stringAdapter.toJson(writer, value.team)
    writer.endObject()
  }

  /**
   * The capacity of 28 is 21 for the prefix, 6 for Xtream and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Xtream").append(')')
  }
}
