/*
 * Converts URLStruct to and from a JSON object with the keys "origin", "aspect_low", "id" and
 * "is_default", and hands the two nested objects to a URLArray adapter taken from Moshi. fromJson
 * clears one mask bit for each key it reads. With all four keys it uses the plain four-argument
 * constructor. Otherwise it uses a constructor found by reflection that applies URLStruct's
 * declared defaults to the missing keys. That constructor is stored in constructorRef after the
 * first lookup. toJson writes the same four keys, so its output reads back through fromJson.
 */
package com.global.base.json.img

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class URLStructJsonAdapter(moshi: Moshi) : JsonAdapter<URLStruct>() {
    private val options: JsonReader.Options = JsonReader.Options.of("origin",
            "aspect_low", "id", "is_default")

    /**
     * One nullable adapter serves both origin and aspect_low, so a JSON null for either becomes a
     * null field.
     */
    private val nullableURLArrayAdapter: JsonAdapter<URLArray?> = moshi.adapter(URLArray::class.java, setOf(),
            "origin")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, setOf(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, setOf(), "is_default")

    @Volatile
    private var constructorRef: Constructor<URLStruct>? = null

    override fun toString(): String {
        val result = StringBuilder(31)
        result.append("GeneratedJsonAdapter(").append("URLStruct").append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): URLStruct {
        // Each bit still set marks a parameter that falls back to its default value
        var mask = -1
        var origin: URLArray? = null
        var aspectLow: URLArray? = null
        var id: Long = 0
        var isDefault: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    origin = nullableURLArrayAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    aspectLow = nullableURLArrayAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // Unlike the URLArray fields, id and is_default reject a JSON null.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                            "id", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    isDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_default", "is_default",
                            reader)
                    mask = mask and 0x8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all four keys leaves -1 with bits 0 to 3 cleared, which is 0xFFFFFFF0. For
        // example, JSON with only origin and id leaves 0xFFFFFFF5, so aspect_low and is_default
        // take their defaults of null and false, which match the local starting values here.
        if (mask == 0xFFFFFFF0.toInt()) {
            return URLStruct(origin, aspectLow, id, isDefault)
        }
        var localConstructor: Constructor<URLStruct>? = this.constructorRef
        if (localConstructor == null) {
            localConstructor = URLStruct::class.java
                    .getDeclaredConstructor(URLArray::class.java, URLArray::class.java,
                            Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // The arguments follow the lookup's parameter order: the four fields, then the mask, then
        // null for the marker.
        return localConstructor!!.newInstance(origin, aspectLow, id, isDefault, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: URLStruct?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("origin")
        nullableURLArrayAdapter.toJson(writer, value.origin)
        writer.name("aspect_low")
        nullableURLArrayAdapter.toJson(writer, value.aspect_low)
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("is_default")
        booleanAdapter.toJson(writer, value.is_default)
        writer.endObject()
    }
}
