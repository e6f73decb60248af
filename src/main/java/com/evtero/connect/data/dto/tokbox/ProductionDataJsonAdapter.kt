/*
 * Converts ProductionData to and from a JSON object holding videos, audios and multimedia arrays,
 * each handled by a List adapter that Moshi supplies for its element type. fromJson records in a
 * bit mask which arrays appeared. It then builds the result through the synthetic defaults
 * constructor, which is looked up by reflection once and cached in constructorRef. All three
 * fields are optional: an absent array takes its default, but an explicit JSON null throws.
 */
package com.evtero.connect.data.dto.tokbox

import java.lang.reflect.Constructor
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull

class ProductionDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProductionData>() {

    /**
     * Indices 0 to 2 returned by selectName match the when branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("videos", "audios", "multimedia")

    private val listOfVideoAdapter: JsonAdapter<List<Video>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Video::class.java), emptySet(), "videos")

    private val listOfAudioAdapter: JsonAdapter<List<Audio>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Audio::class.java), emptySet(), "audios")

    private val listOfMultimediaAdapter: JsonAdapter<List<Multimedia>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Multimedia::class.java), emptySet(), "multimedia")

    @Volatile
    private var constructorRef: Constructor<ProductionData>? = null

    override fun toString(): String =
        StringBuilder(36).apply {
            append("GeneratedJsonAdapter(").append("ProductionData").append(')')
        }
            .toString()

    override fun fromJson(reader: JsonReader): ProductionData {
        // Each cleared bit marks a property read from JSON; set bits let the constructor use its default.
        var mask0: Int = -1
        var videos: List<Video>? = null
        var audios: List<Audio>? = null
        var multimedia: List<Multimedia>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    videos = listOfVideoAdapter.fromJson(reader)
                        ?: throw unexpectedNull("videos", "videos", reader)
                    // The values -2, -3 and -5 clear bits 0, 1 and 2. If only audios is present,
                    // the mask ends as -3 (0xfffffffd), so videos and multimedia are passed null
                    // and the constructor substitutes their defaults.
                    mask0 = mask0 and -2
                }
                1 -> {
                    audios = listOfAudioAdapter.fromJson(reader)
                        ?: throw unexpectedNull("audios", "audios", reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    multimedia = listOfMultimediaAdapter.fromJson(reader)
                        ?: throw unexpectedNull("multimedia", "multimedia", reader)
                    mask0 = mask0 and -5
                }
                -1 -> {
                    // selectName does not consume an unknown name, so both the name and its value
                    // are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // MutableList::class.java and List::class.java resolve to the same java.util.List class,
        // matching the compiled parameter types, followed by the int mask and the marker.
        val localConstructor: Constructor<ProductionData> = this.constructorRef ?: ProductionData::class.java.getDeclaredConstructor(
            MutableList::class.java, MutableList::class.java, MutableList::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // No field is required, so no missingProperty check comes before construction; the
        // trailing null fills the marker slot.
        return localConstructor.newInstance(videos, audios, multimedia, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ProductionData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Writes all three arrays in the same order as options.
        writer.name("videos")
        listOfVideoAdapter.toJson(writer, value.videos)
        writer.name("audios")
        listOfAudioAdapter.toJson(writer, value.audios)
        writer.name("multimedia")
        listOfMultimediaAdapter.toJson(writer, value.multimedia)
        writer.endObject()
    }
}
