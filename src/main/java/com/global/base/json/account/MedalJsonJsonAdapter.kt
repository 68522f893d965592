/*
 * Moshi adapter that reads and writes MedalJson. fromJson matches keys against options and decodes
 * each value with the nullable String or Long adapter. It clears one bit in mask0 for each field
 * found, and the final mask decides between the direct constructor and the cached synthetic
 * defaults constructor. toJson emits the three fields in the same order as options.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MedalJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MedalJson>() {
    /**
     * Positions here are the indexes selectName returns to the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("icon", "medal_id", "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "icon")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "medal_id")

    @Volatile
    private var constructorRef: Constructor<MedalJson>? = null

    override fun fromJson(reader: JsonReader): MedalJson {
        var icon: String? = null
        var medal_id: Long? = null
        var name: String? = null
        // -1 sets all bits; bits 0, 1 and 2 are cleared as icon, medal_id and name arrive.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    medal_id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is ~7, meaning all three fields were present. For example, {"icon":"a","name":"b"}
        // leaves ~5 = -6, so the defaults constructor runs and medal_id takes its default.
        return if (mask0 == -8) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            MedalJson(
                    icon,
                    medal_id,
                    name
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MedalJson> = this.constructorRef ?:
            MedalJson::class.java.getDeclaredConstructor(String::class.java, Long::class.javaObjectType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stored after the first lookup so later calls skip the reflective search.
                this.constructorRef = it
            }
            localConstructor.newInstance(
                    icon,
                    medal_id,
                    name,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MedalJson?) {
        // Throws on null; use nullSafe() when null must be written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("medal_id")
        nullableLongAdapter.toJson(writer, value_.medal_id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("MedalJson").append(')')
    }
}
