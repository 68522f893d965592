/*
 * Moshi adapter that reads and writes GeneralPushDataJson as a JSON object with the keys "from"
 * and "level". fromJson records in a bit mask which keys appeared. It calls the plain constructor
 * only when both keys appeared. Otherwise it calls a default-argument constructor, found by
 * reflection and cached in constructorRef. toJson always writes both keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeneralPushDataJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GeneralPushDataJson>() {

    /**
     * The index returned by selectName follows this order: 0 for "from", 1 for "level".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("from", "level")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "from")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "level")

    @Volatile
    private var constructorRef: Constructor<GeneralPushDataJson>? = null

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("GeneralPushDataJson")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): GeneralPushDataJson {
        reader.beginObject()
        var from: String? = null
        var level: Int? = null
        // Bit i stays set while key i is absent, so -1 means no key has been read yet.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    from = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has only bits 0 and 1 cleared, which means both keys were seen, even if their
        // values were JSON null.
        return if (mask0 == 0xfffffffc.toInt()) {
            GeneralPushDataJson(
                from = from,
                level = level
            )
        } else {
            // Example: if only "level" is present, mask0 is 0xfffffffd. Bit 0 is still set, so the
            // Kotlin synthetic constructor uses the default for from, and the trailing null fills
            // the marker slot.
            val localConstructor: Constructor<GeneralPushDataJson> = this.constructorRef ?:
                GeneralPushDataJson::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                from,
                level,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GeneralPushDataJson?) {
        // Null values are rejected here, so callers wrap the adapter with nullSafe() to handle
        // them before this call.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("from")
        nullableStringAdapter.toJson(writer, value_.from)
        writer.name("level")
        nullableIntAdapter.toJson(writer, value_.level)
        writer.endObject()
    }
}
