/*
 * Converts URLArray to and from a JSON object with the keys "urls", "w" and "h", using Moshi's
 * string-list and int adapters for the values. fromJson clears one mask bit for each key it reads.
 * With all three keys it calls URLArray's plain constructor. Otherwise it calls a constructor
 * found by reflection that fills URLArray's defaults into the missing ones. That constructor is
 * looked up on first need and kept in constructorRef.
 */
package com.global.base.json.img

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class URLArrayJsonAdapter(moshi: Moshi) : JsonAdapter<URLArray>() {
    /**
     * selectName returns a matched key's index in this order, so the when branches 0, 1 and 2
     * depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("urls", "w", "h")

    private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
                setOf(), "urls")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            setOf(), "w")

    /**
     * If two threads look it up at once, both store an equal constructor, so the cache only saves
     * repeated reflection.
     */
    @Volatile
    private var constructorRef: Constructor<URLArray>? = null
    override fun toString(): String {
        val result = StringBuilder(30)
        result.append("GeneratedJsonAdapter(").append("URLArray").append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): URLArray {
        // Each bit still set marks a parameter that falls back to its default value
        var mask = -1
        var urls: ArrayList<String>? = null
        var w: Int? = 0
        var h: Int? = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    urls = nullableArrayListOfStringAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    // A JSON null for w or h is an error, not a fallback to the default.
                    w = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("w", "w",
                            reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    h = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("h", "h",
                            reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    // On -1, selectName leaves the unknown name unread, so the name and then its
                    // value are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all three keys leaves -1 with bits 0 to 2 cleared, which is 0xFFFFFFF8. For
        // example, {"urls":[],"w":5} clears only bits 0 and 1, leaving 0xFFFFFFFC, so h takes
        // URLArray's default rather than the local 0.
        if (mask == 0xFFFFFFF8.toInt()) {
            return URLArray(urls, w!!, h!!)
        }
        var localConstructor: Constructor<URLArray>? =
                this.constructorRef
        if (localConstructor == null) {
            localConstructor = URLArray::class.java
                    .getDeclaredConstructor(ArrayList::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // The trailing null fills the marker parameter, and values passed where a mask bit is set
        // are ignored.
        return localConstructor!!.newInstance(urls, w, h, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: URLArray?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("urls")
        nullableArrayListOfStringAdapter.toJson(writer, value.urls)
        writer.name("w")
        intAdapter.toJson(writer, value.w)
        writer.name("h")
        intAdapter.toJson(writer, value.h)
        writer.endObject()
    }
}
