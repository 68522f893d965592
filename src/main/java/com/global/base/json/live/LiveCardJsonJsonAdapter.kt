/*
 * Reads and writes LiveCardJson as a JSON object with the keys "icon" and "cnt", passing each
 * value to a nullable String or Int adapter taken from the Moshi instance. fromJson records in a
 * bit mask which keys it has seen. It then builds the object with the plain constructor, or, when
 * a key is absent, with a default-argument constructor that it finds by reflection and caches in
 * constructorRef. toJson always writes both keys in the same order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveCardJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LiveCardJson>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is icon and 1 is cnt.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("icon", "cnt")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::
            class.java, emptySet(), "icon")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::
            class.javaObjectType, emptySet(), "cnt")

    /**
     * This is filled lazily, so two threads may both find it null and both look it up; that only
     * repeats an equivalent lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LiveCardJson>? = null

    public override fun fromJson(reader: JsonReader): LiveCardJson {
        var icon: String? = null
        var cnt: Int? = null
        // One bit per property, cleared when the property is present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    // A JSON null still clears the bit, so an explicit null is kept and does not
                    // fall back to the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    cnt = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both bits cleared leaves 0xfffffffc. With only icon present the mask is 0xfffffffe, and
        // the set bit 1 tells the default constructor to use cnt's default.
        if (mask0 == 0xfffffffc.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return LiveCardJson(
                icon,
                cnt
                )
            } else {
            // Missing properties fall back to their defaults via the synthetic constructor
            val constructorToUse: Constructor<LiveCardJson> =
                this.constructorRef ?: LiveCardJson::class.java.getDeclaredConstructor(String::
                class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return constructorToUse.newInstance(
                icon,
                cnt,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: LiveCardJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("cnt")
        nullableIntAdapter.toJson(writer, value_.cnt)
        writer.endObject()
    }

    /**
     * A capacity of 34 is the exact length: 21 for the prefix, 12 for the name and 1 for the
     * closing parenthesis.
     */
    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LiveCardJson").append(')')
        }
    }
