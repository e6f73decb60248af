/*
 * Reads and writes Video as a JSON object through Moshi, matching field names by their position in
 * a fixed options table. Parsing walks the object once, storing each known field and skipping
 * unknown ones. It then builds the Video through a reflected constructor that takes a bitmask of
 * which defaulted arguments were supplied. Writing emits all three fields in a fixed order.
 */
package com.evtero.connect.data.dto.tokbox

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Video>() {

    /**
     * selectName returns the index in this list, so its order must match the branches 0, 1 and 2
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("stream_id",
        "enabled", "mainCamera")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "streamId")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "isEnabled")

    /**
     * Looked up on the first parse and cached; volatile so other threads see it, and a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Video>? = null

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Video").append(')')
    }

    override fun fromJson(reader: JsonReader): Video {
        var streamId: String? = null
        var isEnabled: Boolean = false
        var isMainCamera: Boolean = false
        // A cleared bit marks a property read from JSON instead of left at its default value.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is rejected rather than treated as an absent field.
                0 -> streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId", "stream_id", reader)
                1 -> {
                    isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled", "enabled", reader)
                    // Kotlin's default-argument constructor treats a set bit as use the default,
                    // so clearing bit 1 keeps the parsed isEnabled. With only enabled present,
                    // mask0 ends at 0xfffffffd and isMainCamera still gets false.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    isMainCamera = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMainCamera", "mainCamera", reader)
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
        val localConstructor: Constructor<Video> = this.constructorRef ?: Video::class.java.getDeclaredConstructor(
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // A missing stream_id fails here, only after the whole object has been read.
        return localConstructor.newInstance(
            streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
            isEnabled,
            isMainCamera,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Video?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stream_id")
        stringAdapter.toJson(writer, value.streamId)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("mainCamera")
        booleanAdapter.toJson(writer, value.isMainCamera)
        writer.endObject()
    }
}
