/*
 * Converts MarkInfoJson to and from a JSON object with the string fields "txt" and "color",
 * sharing one Moshi string adapter. fromJson records in a bit mask which fields arrived. It uses
 * the primary constructor when both did, and otherwise a reflective constructor that is looked up
 * once and cached.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MarkInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MarkInfoJson>() {

    /**
     * The index in this list is what selectName returns, so its order must match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("txt", "color")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "txt")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "MarkInfoJson" + ")"
    }

    @Volatile
    private var constructorRef: Constructor<MarkInfoJson>? = null

    override fun fromJson(reader: JsonReader): MarkInfoJson {
        var txt: String? = null
        var color: String? = null
        // Starts with all bits set; bit 0 is cleared when txt is read and bit 1 when color is
        // read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected here with an exception rather than left
                    // for a default.
                    txt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("txt", "txt", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color", reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // With both bits cleared, -1 & ~1 & ~2 = -4, which means every parameter was read.
        return if (mask == -4) {
            MarkInfoJson(txt as String, color as String)
        } else {
            // Each bit still set in mask tells the Kotlin synthetic defaults constructor to use
            // that parameter's default; the trailing null fills its marker slot.
            val localConstructor: Constructor<MarkInfoJson>? = constructorRef
            (localConstructor
                ?: MarkInfoJson::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { constructorRef = it })
                .newInstance(txt, color, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MarkInfoJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("txt")
        stringAdapter.toJson(writer, value_.txt)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.endObject()
    }
}
