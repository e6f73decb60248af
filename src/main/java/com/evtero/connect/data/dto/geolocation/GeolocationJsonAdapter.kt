/*
 * Converts Geolocation to and from JSON through Moshi, and hands each field's value to the Moshi
 * adapter for its type. fromJson reads the object's keys in one pass, matches each by its index in
 * options, and builds the object after endObject. toJson writes all four keys in a fixed order.
 */
package com.evtero.connect.data.dto.geolocation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeolocationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Geolocation>() {
  /**
   * The index of each name here is the case label in fromJson, from 0 for latitude to 3 for
   * accuracy, so a reorder must change both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("latitude",
      "longitude", "city", "accuracy")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "latitude")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "city")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "accuracy")

  override fun toString(): String = "GeneratedJsonAdapter(Geolocation)"

  override fun fromJson(reader: JsonReader): Geolocation {
    // Latitude and longitude start as null so that a missing key can be caught after the loop;
    // city and accuracy start at the data class defaults.
    var latitude: Double? = null
    var longitude: Double? = null
    var city: String? = ""
    var accuracy: Float? = 0f
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are read past and dropped, so extra fields do not stop parsing.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          // A JSON null fails here at once, while an absent key reaches the missing-property check
          // after the loop.
          latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
              "latitude", reader)
        }

        1 -> {
          longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
              "longitude", reader)
        }

        2 -> {
          city = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("city", "city", reader)
        }

        3 -> {
          accuracy = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accuracy", "accuracy", reader)
        }
      }
    }
    reader.endObject()
    // Example: an object holding only latitude 1.5 and longitude 2 gets the default city and
    // accuracy; if longitude is absent, this throws.
    return Geolocation(
        latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
        city = city ?: "",
        accuracy = accuracy ?: 0f)
  }

  override fun toJson(writer: JsonWriter, value: Geolocation?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("city")
    stringAdapter.toJson(writer, value.city)
    writer.name("accuracy")
    floatAdapter.toJson(writer, value.accuracy)
    writer.endObject()
  }
}
