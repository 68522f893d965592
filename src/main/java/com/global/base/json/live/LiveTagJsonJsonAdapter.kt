/*
 * Converts LiveTagJson to and from a JSON object with the keys id, name, color, txt_color, icon
 * and select for Moshi. fromJson maps each key to an index through options, records in mask0
 * whether id was read, and uses that mask to choose between the primary constructor and a cached
 * reflective defaults constructor. select is assigned after the instance is built. toJson writes
 * every property back under the same keys.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveTagJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveTagJson>() {
    /**
     * selectName returns the position in this list, so the order must match the when branches in
     * fromJson, from 0 for id to 5 for select.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "color",
        "txt_color", "icon", "select")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "select")

    @Volatile
    private var constructorRef: Constructor<LiveTagJson>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("LiveTagJson").append(')')
    }

    override fun fromJson(reader: JsonReader): LiveTagJson {
        var id: Int? = 0
        var name: String? = null
        var color: String? = null
        var txt_color: String? = null
        var icon: String? = null
        var select: Boolean? = null
        // Bit 0 stands for id: it starts set, meaning use the default, and is cleared once id is
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // An explicit JSON null for id or select fails instead of falling back to a
                    // default.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }
                1 ->
                    name = nullableStringAdapter.fromJson(reader)
                2 ->
                    color = nullableStringAdapter.fromJson(reader)
                3 ->
                    txt_color = nullableStringAdapter.fromJson(reader)
                4 ->
                    icon = nullableStringAdapter.fromJson(reader)
                5 -> {
                    select = booleanAdapter.fromJson(reader)
                    if (select == null) {
                        throw Util.unexpectedNull("select", "select", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with id present, mask0 becomes -1 and ~1, which is 0xFFFFFFFE, so the primary
        // constructor runs; without id it stays -1 and the reflective path lets Kotlin supply id's
        // default.
        val result: LiveTagJson = if (mask0 == 0xfffffffe.toInt()) {
            LiveTagJson(
                id = id ?: error("id is null"),
                name = name,
                color = color,
                txt_color = txt_color,
                icon = icon
            )
        } else {
            // The synthetic constructor takes the five regular parameters, then an Int mask and a
            // marker argument.
            val localConstructor = constructorRef ?:
            LiveTagJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            localConstructor.newInstance(
                id,
                name,
                color,
                txt_color,
                icon,
                mask0,
                null
            )
        }

        // select is not a constructor parameter, so it is set afterwards; if the key was absent,
        // the instance keeps its own value.
        result.select = select ?: result.select
        return result
    }

    /**
     * Writes all six keys in a fixed order, null strings included; only a null LiveTagJson is
     * refused.
     */
    override fun toJson(writer: JsonWriter, value_: LiveTagJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("txt_color")
        nullableStringAdapter.toJson(writer, value_.txt_color)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("select")
        booleanAdapter.toJson(writer, value_.select)
        writer.endObject()
    }
}
