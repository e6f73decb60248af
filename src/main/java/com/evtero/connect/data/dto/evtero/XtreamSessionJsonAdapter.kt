/*
 * Converts XtreamSession to and from JSON with Moshi by handing each key to the adapter Moshi
 * supplies for Xtream, Tokbox or Role. fromJson reads the keys in any order and ignores unknown
 * ones. An explicit null fails at once, while a missing key fails only after endObject. For
 * example, an object holding only xtream and tokbox is read in full before it fails on role.
 */
package com.evtero.connect.data.dto.evtero

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class XtreamSessionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtreamSession>() {
  /**
   * Positions 0, 1 and 2 are the branch numbers used in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("xtream", "tokbox", "role")

  private val xtreamAdapter: JsonAdapter<Xtream> = moshi.adapter(Xtream::class.java, emptySet(),
      "xtream")

  private val tokboxAdapter: JsonAdapter<Tokbox> = moshi.adapter(Tokbox::class.java, emptySet(),
      "tokbox")

  /**
   * The adapters are looked up once when this adapter is built and reused on every call.
   */
  private val roleAdapter: JsonAdapter<Role> = moshi.adapter(Role::class.java, emptySet(), "role")

  override fun fromJson(reader: JsonReader): XtreamSession {
    var xtream: Xtream? = null
    var tokbox: Tokbox? = null
    var role: Role? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            xtream = xtreamAdapter.fromJson(reader)
            if (xtream == null) {
                throw Util.unexpectedNull("xtream", "xtream", reader)
            }
        }
        1 -> {
            tokbox = tokboxAdapter.fromJson(reader)
            if (tokbox == null) {
                throw Util.unexpectedNull("tokbox", "tokbox", reader)
            }
        }
        2 -> {
            role = roleAdapter.fromJson(reader)
            if (role == null) {
                throw Util.unexpectedNull("role", "role", reader)
            }
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    return XtreamSession(
        xtream = xtream ?: throw Util.missingProperty("xtream", "xtream", reader),
        tokbox = tokbox ?: throw Util.missingProperty("tokbox", "tokbox", reader),
        role = role ?: throw Util.missingProperty("role", "role", reader)
    )
  }

  /**
   * A null value throws NullPointerException, and wrapping the adapter with nullSafe writes JSON
   * null instead.
   */
  override fun toJson(writer: JsonWriter, value: XtreamSession?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("xtream")
    xtreamAdapter.toJson(writer, value.xtream)
    writer.name("tokbox")
    tokboxAdapter.toJson(writer, value.tokbox)
    writer.name("role")
    roleAdapter.toJson(writer, value.role)
    writer.endObject()
  }

  /**
   * The capacity of 35 is 21 for the prefix, 13 for XtreamSession and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("XtreamSession").append(')')
  }
}
