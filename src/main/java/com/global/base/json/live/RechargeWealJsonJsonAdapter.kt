/*
 * Reads and writes RechargeWealJson as a JSON object using a shared String adapter and a boxed
 * Boolean adapter. fromJson gathers name, icon, tag and extra in any order, masking off one bit
 * per key seen. It then builds the object directly when all four appeared, and otherwise through a
 * reflectively found, cached defaults constructor.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class RechargeWealJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RechargeWealJson>() {
    /**
     * Index order here must match the when branches below; any other key yields -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "icon", "tag",
            "extra")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "name")

    /**
     * Boxed Boolean, so a JSON null for extra reads as null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<RechargeWealJson>? = null

    /**
     * 38 matches the output length: 21 + 16 for the class name + 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RechargeWealJson").append(')')
    }

    override fun fromJson(reader: JsonReader): RechargeWealJson {
        // Bits 0–3 map to name, icon, tag and extra; a key cleared with a JSON null value still
        // counts as present.
        var mask0 = -1
        reader.beginObject()
        var name: String? = null
        var icon: String? = null
        var tag: String? = null
        var extra: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    tag = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    extra = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"name":"a","extra":true} leaves 0xfffffff6, so bits 1 and 2 stay set and icon
        // and tag take whatever defaults RechargeWealJson declares.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            RechargeWealJson(
                    name = name,
                    icon = icon,
                    tag = tag,
                    extra = extra
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<RechargeWealJson> = this.constructorRef ?:
            RechargeWealJson::class.java.getDeclaredConstructor(java.lang.String::class.java,
                    java.lang.String::class.java, java.lang.String::class.java,
                    java.lang.Boolean::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The parameter types in the lookup above must match this argument order;
            // getDeclaredConstructor throws NoSuchMethodException if no such constructor exists.
            localConstructor.newInstance(
                    name,
                    icon,
                    tag,
                    extra,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; nullSafe() handles nulls before this is
     * reached.
     */
    override fun toJson(writer: JsonWriter, value_: RechargeWealJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the four keys in a fixed order, including null ones.
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("tag")
        nullableStringAdapter.toJson(writer, value_.tag)
        writer.name("extra")
        nullableBooleanAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }
}
