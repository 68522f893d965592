/*
 * Reads and writes ShutUpItemJson as a JSON object with four keys, passing each value to a nested
 * Moshi adapter. Both time keys share one String adapter. fromJson clears one mask bit for each
 * key it meets, then builds the instance directly or through a cached defaults constructor. toJson
 * writes all four keys in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ShutUpItemJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ShutUpItemJson>() {
    /**
     * The key order here sets the indexes that selectName returns: 0 member_st, 1 operator, 2
     * kick_out_time, 3 un_block_time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("member_st", "operator",
            "kick_out_time", "un_block_time")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
            moshi.adapter(MemberJson::class.java, emptySet(), "member_st")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "operator")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "kick_out_time")

    @Volatile
    private var constructorRef: Constructor<ShutUpItemJson>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ShutUpItemJson").append(')') }

    override fun fromJson(reader: JsonReader): ShutUpItemJson {
        var member_st: MemberJson? = null
        var operator: Int? = null
        var kick_out_time: String? = null
        var un_block_time: String? = null
        // Bits 0 to 3 match the four keys, and a set bit means that key was absent. If a key
        // repeats, it is read again and the later value wins.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    member_st = nullableMemberJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    operator = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    kick_out_time = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    un_block_time = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 is -1 with bits 0 to 3 cleared, which means all four keys were present. With
        // only member_st and operator, the mask is 0xfffffffc and the else branch runs.
        return if (mask0 == 0xfffffff0.toInt()) {
            ShutUpItemJson(
                    member_st = member_st,
                    operator = operator,
                    kick_out_time = kick_out_time,
                    un_block_time = un_block_time
            )
        } else {
            // The parameter list mirrors the defaults constructor: the four properties, with
            // operator as boxed Integer, then the Int mask and the marker.
            val localConstructor = constructorRef ?:
            ShutUpItemJson::class.java.getDeclaredConstructor(MemberJson::class.java,
                    Integer::class.java, String::class.java, String::class.java, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // With 0xfffffffc, bits 2 and 3 stay set, so kick_out_time and un_block_time take
            // their default null.
            localConstructor.newInstance(
                    member_st,
                    operator,
                    kick_out_time,
                    un_block_time,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ShutUpItemJson?) {
        // A null value is rejected here. Wrapping the adapter with nullSafe() lets null be written
        // as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each key is written even when its property is null. Whether such a pair shows up in the
        // output depends on the writer's serializeNulls setting.
        writer.name("member_st")
        nullableMemberJsonAdapter.toJson(writer, value_.member_st)
        writer.name("operator")
        nullableIntAdapter.toJson(writer, value_.operator)
        writer.name("kick_out_time")
        nullableStringAdapter.toJson(writer, value_.kick_out_time)
        writer.name("un_block_time")
        nullableStringAdapter.toJson(writer, value_.un_block_time)
        writer.endObject()
    }
}
