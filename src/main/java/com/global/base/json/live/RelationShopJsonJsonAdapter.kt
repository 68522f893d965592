/*
 * Converts RelationShopJson to and from a JSON object with Moshi using the keys name, instruction
 * and expire_duration. fromJson clears one bit of mask0 for each key found. It then builds the
 * object directly when all three keys appeared, or otherwise through the cached synthetic defaults
 * constructor, which fills the missing ones with their null defaults. toJson writes all three keys
 * back in the same order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RelationShopJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RelationShopJson>() {
    /**
     * Indexes 0 to 2 here select the when branches and mask bits 0 to 2 in fromJson, so the three
     * must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "instruction", "expire_duration")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "expire_duration")

    @Volatile
    private var constructorRef: Constructor<RelationShopJson>? = null

    /**
     * 38 is the exact length of the result: 21 prefix characters, 16 for RelationShopJson and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RelationShopJson").append(')')
    }

    override fun fromJson(reader: JsonReader): RelationShopJson {
        var name: String? = null
        var instruction: String? = null
        var expire_duration: Long? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    instruction = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    expire_duration = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with bits 0 to 2 cleared, so only an object holding all three keys
        // matches. Example: {"name":"x"} leaves mask0 at 0xfffffffe and goes to the synthetic
        // constructor, which gives instruction and expire_duration their null defaults.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            RelationShopJson(
                name = name,
                instruction = instruction,
                expire_duration = expire_duration
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            (this.constructorRef ?:
                    RelationShopJson::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
                    .newInstance(
                    name,
                    instruction,
                    expire_duration,
                    mask0,
                    null
                )
        }
    }

    /**
     * Null input throws; wrap with nullSafe to allow it.
     */
    override fun toJson(writer: JsonWriter, value_: RelationShopJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("instruction")
        nullableStringAdapter.toJson(writer, value_.instruction)
        writer.name("expire_duration")
        nullableLongAdapter.toJson(writer, value_.expire_duration)
        writer.endObject()
    }
}
