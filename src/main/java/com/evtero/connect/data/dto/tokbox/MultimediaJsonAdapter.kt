/*
 * Reads and writes Multimedia as a JSON object with nine named fields, handing each value to a
 * child adapter taken from the Moshi instance at construction. fromJson walks the object once. It
 * stores each recognized field in a local and clears that field's bit in a mask. It then builds
 * the object through Kotlin's default-argument constructor, which is found by reflection on first
 * use and cached. toJson writes the same nine fields in a fixed order, with "key" carrying the id
 * property and "enabled" carrying isEnabled.
 */
package com.evtero.connect.data.dto.tokbox

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class MultimediaJsonAdapter(moshi: Moshi) : JsonAdapter<Multimedia>() {
    /**
     * The order here fixes the index that selectName returns, from 0 for key to 8 for enabled, so
     * the when branches in fromJson must stay in step with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "key",
            "fileType",
            "name",
            "type",
            "onProgramType",
            "url",
            "urlApps",
            "status",
            "enabled")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val typeAdapter: JsonAdapter<Type> = moshi.adapter(Type::class.java, emptySet(), "type")

    private val programTypeAdapter: JsonAdapter<ProgramType> = moshi.adapter(ProgramType::class.java,
            emptySet(), "onProgramType")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "isEnabled")

    @Volatile
    private var constructorRef: Constructor<Multimedia>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Multimedia").append(')')
    }

    override fun fromJson(reader: JsonReader): Multimedia {
        // Each cleared bit marks a property read from JSON; set bits let the constructor use its default.
        var mask0 = -1
        var id: String? = null
        var fileType: String? = null
        var name: String? = null
        var type: Type? = null
        var onProgramType: ProgramType? = null
        var url: String? = null
        var urlApps: String? = null
        var status: String? = null
        // Starts as false, but if enabled never appears its bit 8 stays set, so the constructor
        // uses the property default instead of this value.
        var enabled: Boolean? = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // id clears no bit because it has no default, and its absence is caught after the
                // loop by missingProperty. In every branch a JSON null throws unexpectedNull
                // rather than being stored.
                0 -> id = stringAdapter.fromJson(reader) ?:
                        throw unexpectedNull("id", "key", reader)
                1 -> {
                    fileType = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("fileType", "fileType", reader)
                    // Bit n matches constructor parameter n, so fileType clears bit 1. If only
                    // fileType and name are read, the mask ends as 0xfffffff9, bits 3 to 8 stay
                    // set, and those parameters take their defaults.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    type = typeAdapter.fromJson(reader) ?:
                            throw unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    onProgramType = programTypeAdapter.fromJson(reader) ?:
                            throw unexpectedNull("onProgramType", "onProgramType", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    url = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("url", "url", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    urlApps = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("urlApps", "urlApps", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    status = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("status", "status", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    enabled = booleanAdapter.fromJson(reader) ?:
                            throw unexpectedNull("isEnabled", "enabled", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                -1 -> {
                    // selectName returns -1 for an unknown name without consuming it, so the name
                    // and then its value are skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The nine property types are followed by the int mask and the marker class, which
        // together pick the synthetic defaults constructor.
        val localConstructor: Constructor<Multimedia> = this.constructorRef ?: Multimedia::class.java
        .getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
        Type::class.java, ProgramType::class.java, String::class.java,
                String::class.java, String::class.java, Boolean::class.java, Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Fields left null are passed as null, and the constructor replaces them with defaults
        // only where their mask bit is set; the trailing null fills the marker slot.
        return localConstructor.newInstance(
                id ?: throw missingProperty("id", "key", reader),
                fileType, name, type, onProgramType, url,
                urlApps, status, enabled, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Multimedia?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The field order mirrors options, and id is written under the JSON name key.
        writer.name("key")
        stringAdapter.toJson(writer, value.id)
        writer.name("fileType")
        stringAdapter.toJson(writer, value.fileType)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.name("onProgramType")
        programTypeAdapter.toJson(writer, value.onProgramType)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("urlApps")
        stringAdapter.toJson(writer, value.urlApps)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.endObject()
    }
}
