/*
 * Reads and writes Config as JSON, matching keys by their index in a fixed option list. Parsing
 * records which fields were present in a bit mask. It then calls Config's synthetic defaults
 * constructor through reflection, so absent fields take their declared defaults. Writing emits the
 * three keys in a fixed order.
 */
package com.evtero.connect.data.dto.evtero

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConfigJsonAdapter(moshi: Moshi) : JsonAdapter<Config>() {
    /**
     * selectName returns these positions, 0 to 2, and they must line up with the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "terms_url",
        "legal",
        "privacy"
    )

    /**
     * One nullable String adapter serves all three fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "termsUrl"
    )

    /**
     * The reflective constructor lookup is cached after the first parse; Volatile publishes the
     * reference across threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Config>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(")
        append("Config")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Config {
        reader.beginObject()
        var termsUrl: String? = null
        var legal: String? = null
        var privacy: String? = null
        // The mask starts with all bits set, and each field read clears its bit. For example,
        // reading terms_url and privacy leaves 0xfffffffa, so only legal falls back to its
        // default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    termsUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    legal = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    privacy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The requested signature is three Strings, the mask int and the marker class, which is
        // the shape of Kotlin's generated defaults constructor for Config.
        val localConstructor: Constructor<Config> = constructorRef ?:
            Config::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The trailing null fills the marker parameter; a set bit in mask0 makes that parameter
        // take its default instead of the passed value.
        return localConstructor.newInstance(
            termsUrl,
            legal,
            privacy,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Config?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("terms_url")
        nullableStringAdapter.toJson(writer, value.termsUrl)
        writer.name("legal")
        nullableStringAdapter.toJson(writer, value.legal)
        writer.name("privacy")
        nullableStringAdapter.toJson(writer, value.privacy)
        writer.endObject()
    }
}
