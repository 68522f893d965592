/*
 * Converts PkTeamJson to and from a JSON object keyed by is_win, battery_level, total_score and
 * user_rank_list. Each value passes through an adapter for its type from the Moshi instance, and
 * the list adapter relies on whatever adapter Moshi supplies for PkTeamItemJson. While reading, a
 * bit mask tracks which keys appeared. The result comes from the plain constructor when all four
 * keys appeared, and otherwise from a cached reflective constructor that applies the null defaults
 * declared on PkTeamJson. Writing emits the four keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkTeamJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PkTeamJson>() {
    /**
     * Positions 0 to 3 in this list match the when branches and the mask bits 1, 2, 4 and 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_win", "battery_level",
        "total_score", "user_rank_list")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_win")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "battery_level")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "total_score")

    /**
     * The element type, PkTeamItemJson, comes from this parameterized ArrayList type, so every
     * list entry is read and written by Moshi's adapter for that class.
     */
    private val nullableArrayListOfPkTeamItemJsonAdapter: JsonAdapter<ArrayList<PkTeamItemJson>?> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
        PkTeamItemJson::class.java), emptySet(), "user_rank_list")

    /**
     * Filled the first time the defaulting path runs; concurrent first calls may each perform the
     * lookup and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<PkTeamJson>? = null

    /**
     * A capacity of 32 is the exact length: 21 for the prefix, 10 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PkTeamJson").append(')') }

    override fun fromJson(reader: JsonReader): PkTeamJson {
        var is_win: Boolean? = null
        var battery_level: Int? = null
        var total_score: Long? = null
        var user_rank_list: ArrayList<PkTeamItemJson>? = null
        // Example: a payload holding only is_win and total_score clears bits 1 and 4, leaving
        // 0xFFFFFFFA.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    is_win = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    battery_level = nullableIntAdapter.fromJson(reader)
                    mask = mask and (2.inv())
                }
                2 -> {
                    total_score = nullableLongAdapter.fromJson(reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    // A repeated key overwrites the earlier value, and its bit stays cleared.
                    user_rank_list = nullableArrayListOfPkTeamItemJsonAdapter.fromJson(reader)
                    mask = mask and (8.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF0 means all four low bits were cleared, so every parameter was supplied and no
        // default is needed.
        return if (mask == 0xfffffff0.toInt()) {
            PkTeamJson(
                is_win = is_win,
                battery_level = battery_level,
                total_score = total_score,
                user_rank_list = user_rank_list
            )
        } else {
            // ArrayList is given without an element type because the constructor's parameter type
            // is erased at runtime.
            val localConstructor: Constructor<PkTeamJson> = this.constructorRef ?:
                    PkTeamJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                        Int::class.javaObjectType, Long::class.javaObjectType,
                        ArrayList::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Mask bits that are still set tell this constructor which arguments to replace with
            // their defaults, which for PkTeamJson yields null for each missing key.
            localConstructor.newInstance(
                is_win,
                battery_level,
                total_score,
                user_rank_list,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PkTeamJson?) {
        // A null input fails here, so callers who want null written must use the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_win")
        nullableBooleanAdapter.toJson(writer, value_.is_win)
        writer.name("battery_level")
        nullableIntAdapter.toJson(writer, value_.battery_level)
        writer.name("total_score")
        nullableLongAdapter.toJson(writer, value_.total_score)
        writer.name("user_rank_list")
        nullableArrayListOfPkTeamItemJsonAdapter.toJson(writer, value_.user_rank_list)
        writer.endObject()
    }
}
