/*
 * Reads and writes MedalConfigJson through Moshi for the keys switch and url. fromJson clears one
 * mask bit for each key it finds. It builds the object directly when both keys were present;
 * otherwise it passes the mask to the cached default-argument constructor so absent fields take
 * their declared defaults. toJson writes both keys in the same order every time.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MedalConfigJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MedalConfigJson>() {
    /**
     * Index 0 and 1 line up with mask bits 0x1 and 0x2 and with the constructor's parameter order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("switch", "url")
    /**
     * The boxed Boolean type lets a JSON null come back as null rather than failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "switch")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "url")

    @Volatile
    private var constructorRef: Constructor<MedalConfigJson>? = null

    override fun toString(): String {
        // 37 equals 21 for the prefix, 15 for the name and 1 for the parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("MedalConfigJson").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): MedalConfigJson? {
        var switch: Boolean? = null
        var url: String? = null
        // Each cleared bit marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    switch = nullableBooleanAdapter.fromJson(reader)
                    // A JSON null still clears the bit, so an explicit null counts as present.
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()

        // Both keys present gives -1 with bits 0 and 1 cleared, which is 0xFFFFFFFC. With only url
        // present the mask is 0xFFFFFFFD, and switch falls back to its default of null.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return MedalConfigJson(switch, url)
        } else {
            // Missing values fall back to the Kotlin defaults via the synthetic constructor
            val localConstructor: Constructor<MedalConfigJson>? = constructorRef ?:
            MedalConfigJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

            return localConstructor!!.newInstance(switch, url, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MedalConfigJson?) {
        // Nullable writes need the nullSafe() wrapper, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("switch")
        nullableBooleanAdapter.toJson(writer, value_.switch)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
