/*
 * Converts NickcolorJson to and from a JSON object through Moshi. fromJson reads each known key
 * with a delegate adapter and clears a bit in a mask for every key seen. It then calls the plain
 * constructor when all three keys appeared, or a cached reflective constructor that applies the
 * defaults otherwise. toJson writes the three keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class NickcolorJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NickcolorJson>() {
    /**
     * Each name's position is the case number that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("style", "colors", "locs")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "style")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "colors")

    /**
     * The element type is the boxed Float class, matching the List<Float> property.
     */
    private val nullableListOfFloatAdapter: JsonAdapter<List<Float>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Float::class.javaObjectType), emptySet(), "locs")

    @Volatile
    private var constructorRef: Constructor<NickcolorJson>? = null

    override fun toString(): String {
        return  "GeneratedJsonAdapter(NickcolorJson)".toString()
    }


    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): NickcolorJson {
        reader.beginObject()
        var style: Int? = null
        var colors: List<String>? = null
        var locs: List<Float>? = null
        // Bits 0, 1 and 2 stand for style, colors and locs; a bit that stays set asks the
        // constructor for that parameter's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    /*

Unknown name, skip it. */
                    reader.skipName()
                    // Unknown keys and their values, nested objects included, are skipped so
                    // parsing continues with the next name.
                    reader.skipValue()
                }
                0 -> {
                    style = nullableIntAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    colors = nullableListOfStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    locs = nullableListOfFloatAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means the low three bits are cleared, so style, colors and locs were all
        // present.
        if (mask0 == 0xfffffff8.toInt()) {
            return NickcolorJson(
                    style = style,
                    colors = colors,
                    locs = locs
            )
        } else {
            // Example: an object with only colors gives mask0 = 0xfffffffd; bits 0 and 2 remain
            // set, so style and locs fall back to null.
            var localConstructor = constructorRef
            if (localConstructor == null) {
                localConstructor = NickcolorJson::class.java.getDeclaredConstructor(
                        Int::class.javaObjectType,
                        List::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // The Int mask and a null marker argument follow the three properties.
            return localConstructor!!.newInstance(style,colors,locs, mask0, null)
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: NickcolorJson?) {
        // A null object is rejected; use nullSafe() for nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in the same order as options, and a null property is passed to its
        // delegate as null.
        writer.beginObject()
        writer.name("style")
        nullableIntAdapter.toJson(writer, value_.style)
        writer.name("colors")
        nullableListOfStringAdapter.toJson(writer, value_.colors)
        writer.name("locs")
        nullableListOfFloatAdapter.toJson(writer, value_.locs)
        writer.endObject()
    }
}
