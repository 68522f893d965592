/*
 * Converts between JSON objects and MeTabVipInfoJson for Moshi. fromJson matches each key by its
 * index in options and decodes the value with a shared nullable adapter. It also records in a
 * bitmask which defaulted fields were seen, and that mask picks either the plain constructor or
 * the cached reflective defaults constructor. toJson writes the six fields back in a fixed order
 * under the same key names.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MeTabVipInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MeTabVipInfoJson>() {
    /**
     * Key order here fixes the indexes selectName returns, so the when branches in fromJson must
     * match this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("background_url", "title",
            "icon", "privilege_count", "level_icon", "effect_url")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "background_url")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "privilege_count")

    /**
     * JSON object keys are always strings; Moshi's map adapter parses each key such as "3" into
     * the Int 3.
     */
    private val nullableMapOfIntStringAdapter: JsonAdapter<Map<Int, String>?> =
            moshi.adapter<Map<Int, String>?>(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, String::class.java), emptySet(), "level_icon")

    @Volatile
    private var constructorRef: Constructor<MeTabVipInfoJson>? = null

    override fun fromJson(reader: JsonReader): MeTabVipInfoJson {
        var background_url: String? = null
        var title: String? = null
        var icon: String? = null
        var privilege_count: Int? = null
        var level_icon: Map<Int, String>? = null
        var effect_url: String? = null
        // Starts with every bit set; clearing bit n marks constructor parameter n as present, so
        // that parameter must not fall back to its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    background_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    privilege_count = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                // level_icon has no default value, so its bit 0x10 is never cleared, and an absent
                // key simply passes null.
                4 -> level_icon = nullableMapOfIntStringAdapter.fromJson(reader)
                5 -> {
                    effect_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    // Unknown keys are dropped together with their whole value, including nested
                    // objects and arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffd0 is ~0x2f, with bits 0-3 and 5 cleared for the five defaulted fields. For
        // example, JSON holding only title gives ~0x2 = 0xfffffffd, which differs, so the
        // reflective path runs.
        return if (mask0 == 0xffffffd0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            MeTabVipInfoJson(
                    background_url,
                    title,
                    icon,
                    privilege_count,
                    level_icon,
                    effect_url
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MeTabVipInfoJson> = this.constructorRef ?:
            MeTabVipInfoJson::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, Int::class.javaObjectType, Map::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing mask tells the synthetic constructor which parameters to replace with
            // defaults, and the null fills the marker parameter.
            localConstructor.newInstance(
                    background_url,
                    title,
                    icon,
                    privilege_count,
                    level_icon,
                    effect_url,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MeTabVipInfoJson?) {
        // Null input throws rather than writing JSON null; wrap the adapter with nullSafe() to
        // accept null values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("background_url")
        nullableStringAdapter.toJson(writer, value_.background_url)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("privilege_count")
        nullableIntAdapter.toJson(writer, value_.privilege_count)
        writer.name("level_icon")
        nullableMapOfIntStringAdapter.toJson(writer, value_.level_icon)
        writer.name("effect_url")
        nullableStringAdapter.toJson(writer, value_.effect_url)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("MeTabVipInfoJson").append(')')
    }
}
