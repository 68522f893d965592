/*
 * Converts GiftLevelResult to and from a JSON object with Moshi, using one nullable adapter per
 * value type. fromJson reads the seven names in any order, skips unknown ones and records in a bit
 * mask which ones it saw. It then builds the result through the primary constructor, or, when some
 * names are missing, through the Kotlin default-arguments constructor, which it finds once by
 * reflection and caches. toJson writes all seven names in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftLevelResultJsonAdapter(moshi: Moshi): JsonAdapter<com.global.base.json.live.GiftLevelResult>() {

    /**
     * The index of each name here is what selectName returns, so the when branches in fromJson
     * must keep this order; a new field needs a name, a branch and a mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("wealth_exp", "wealth_level",
        "wealth_upgrade_exp", "cur_wealth_rate", "cur_charm_rate", "charm_level", "wealth_icon")


    /**
     * One adapter serves all three Long fields; the name argument only labels lookup errors.
     */
    private val nullableLongAdapter: JsonAdapter<kotlin.Long?> = moshi.adapter(
        kotlin.Long::class.javaObjectType, emptySet(), "wealth_exp")


    private val nullableIntAdapter: JsonAdapter<kotlin.Int?> = moshi.adapter(
        kotlin.Int::class.javaObjectType, emptySet(), "cur_wealth_rate")


    private val nullableStringAdapter: JsonAdapter<kotlin.String?> = moshi.adapter(
        kotlin.String::class.java, emptySet(), "wealth_icon")


    /**
     * Default-arguments constructor, looked up on the first fromJson call that lacks a name;
     * volatile so other threads see it, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<com.global.base.json.live.GiftLevelResult>?
        = null

    @Throws(java.io.IOException::class)
    override fun fromJson(reader: JsonReader): com.global.base.json.live.GiftLevelResult {
        var wealth_exp: kotlin.Long? = null
        var wealth_level: kotlin.Long? = null
        var wealth_upgrade_exp: kotlin.Long? = null
        var cur_wealth_rate: kotlin.Int? = null
        var cur_charm_rate: kotlin.Int? = null
        var charm_level: kotlin.Int? = null
        var wealth_icon: kotlin.String? = null
        // All bits start set; bit i is cleared once the name at options index i is read, so a bit
        // still set later means the Kotlin default is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    wealth_exp = nullableLongAdapter.fromJson(reader)
                    // A JSON null still clears the bit, so {"wealth_exp": null} gives null rather
                    // than the default 0.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    wealth_level = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    wealth_upgrade_exp = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    cur_wealth_rate = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    cur_charm_rate = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    charm_level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    wealth_icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with the low seven bits cleared is -128, meaning every name was present and no
        // defaults are needed.
        if (mask0 == -128) {
            return com.global.base.json.live.GiftLevelResult(
                wealth_exp = wealth_exp,
                wealth_level = wealth_level,
                wealth_upgrade_exp = wealth_upgrade_exp,
                cur_wealth_rate = cur_wealth_rate,
                cur_charm_rate = cur_charm_rate,
                charm_level = charm_level,
                wealth_icon = wealth_icon
            )
        } else {
            // The parameters are the seven field types, then the int mask and the marker type that
            // Kotlin adds to default-arguments constructors.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<com.global.base.json.live.GiftLevelResult> = this.constructorRef ?: com.global.base.json.live.GiftLevelResult::class.java.getDeclaredConstructor(kotlin.Long::class.javaObjectType, kotlin.Long::class.javaObjectType, kotlin.Long::class.javaObjectType, kotlin.Int::class.javaObjectType, kotlin.Int::class.javaObjectType, kotlin.Int::class.javaObjectType, kotlin.String::class.java, kotlin.Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{this.constructorRef = it}
            // For {"wealth_level": 3} the mask is -3, so only wealth_level comes from JSON and the
            // others get 0 or null; the final null fills the marker slot.
            return localConstructor.newInstance(wealth_exp, wealth_level, wealth_upgrade_exp, cur_wealth_rate, cur_charm_rate, charm_level, wealth_icon, mask0, null)

        }
    }

    @Throws(java.io.IOException::class)
    override fun toJson(writer: JsonWriter, value_: com.global.base.json.live.GiftLevelResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields are written too; whether their names appear depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("wealth_exp")
        nullableLongAdapter.toJson(writer, value_.wealth_exp)
        writer.name("wealth_level")
        nullableLongAdapter.toJson(writer, value_.wealth_level)
        writer.name("wealth_upgrade_exp")
        nullableLongAdapter.toJson(writer, value_.wealth_upgrade_exp)
        writer.name("cur_wealth_rate")
        nullableIntAdapter.toJson(writer, value_.cur_wealth_rate)
        writer.name("cur_charm_rate")
        nullableIntAdapter.toJson(writer, value_.cur_charm_rate)
        writer.name("charm_level")
        nullableIntAdapter.toJson(writer, value_.charm_level)
        writer.name("wealth_icon")
        nullableStringAdapter.toJson(writer, value_.wealth_icon)
        writer.endObject()
    }

    /**
     * 37 is the exact length of the built string.
     */
    override fun toString(): kotlin.String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("GiftLevelResult").append(')')
        }
    }
}
