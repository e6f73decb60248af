/*
 * Reads and writes Role as JSON, mapping the key name to the type property and the key mode to
 * mode through Moshi adapters for RoleType and Mode. Both fields are required: parsing throws on
 * an explicit null or on a missing key, and writing emits both keys.
 */
package com.evtero.connect.data.dto.evtero

import com.evtero.connect.data.dto.tokbox.Mode
import com.evtero.connect.data.dto.tokbox.RoleType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RoleJsonAdapter(moshi: Moshi) : JsonAdapter<Role>() {
    /**
     * Index 0 is name and 1 is mode, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "mode"
    )

    private val roleTypeAdapter: JsonAdapter<RoleType> = moshi.adapter(
        RoleType::class.java,
        emptySet(), "type"
    )
    private val modeAdapter: JsonAdapter<Mode> = moshi.adapter(
        Mode::class.java,
        emptySet(), "mode"
    )

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(")
        append("Role")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Role {
        var type: RoleType? = null
        var mode: Mode? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once, and the error names both the property and
                // its JSON key.
                0 -> type = roleTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "name", reader)
                1 -> mode = modeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unrecognised keys are skipped along with their values, so extra fields do
                    // not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which turns into a missing-property
        // error; a repeated key simply overwrites, so the last value wins.
        return Role(
            type = type ?: throw Util.missingProperty("type", "name", reader),
            mode = mode ?: throw Util.missingProperty("mode", "mode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Role?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        roleTypeAdapter.toJson(writer, value.type)
        writer.name("mode")
        modeAdapter.toJson(writer, value.mode)
        writer.endObject()
    }
}
