/*
 * Reads and writes RankItemJson as a JSON object through delegate adapters built once from the
 * Moshi instance. fromJson collects the five keys in any order into locals and tracks which ones
 * appeared in a bit mask. It then calls the normal constructor or a cached synthetic defaults
 * constructor. toJson writes the keys back in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class RankItemJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RankItemJson>() {
    /**
     * selectName returns a key's index in this list, so this order must match the when branches in
     * fromJson; unknown keys give -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "rank_name",
            "icon", "avatar_list")

    /**
     * Uses the boxed Integer type, so a JSON null id reads as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "url")

    private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
            emptySet(), "avatar_list")

    @Volatile
    private var constructorRef: Constructor<RankItemJson>? = null

    /**
     * 34 is the exact result length: 21 for the prefix, 12 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("RankItemJson").append(')')
    }

    override fun fromJson(reader: JsonReader): RankItemJson {
        // All bits start set, and each recognized key clears its own bit, from bit 0 for id to bit
        // 4 for avatar_list. This happens even when the value is JSON null, and a repeated key
        // just overwrites the local.
        var mask0 = -1
        reader.beginObject()
        var id: Int? = null
        var url: String? = null
        var rankName: String? = null
        var icon: String? = null
        var avatarList: ArrayList<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    rankName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    avatarList = nullableArrayListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bits 0–4 are all clear only when every key appeared. Example: {"id":1,"url":"u"} leaves
        // 0xfffffffc, so the else branch runs and rank_name, icon and avatar_list take their
        // defaults, which are null, so both branches give the same values.
        return if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            RankItemJson(
                    id = id,
                    url = url,
                    rank_name = rankName,
                    icon = icon,
                    avatar_list = avatarList
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<RankItemJson> = this.constructorRef ?:
                    RankItemJson::class.java.getDeclaredConstructor(java.lang.Integer::class.java, String::class.java,
                    String::class.java, String::class.java, ArrayList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which parameters take defaults, and the trailing null
            // fills the marker slot.
            localConstructor.newInstance(
                    id,
                    url,
                    rankName,
                    icon,
                    avatarList,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RankItemJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are written even for null values; the writer's serializeNulls setting
        // decides whether null pairs appear.
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("rank_name")
        nullableStringAdapter.toJson(writer, value_.rank_name)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("avatar_list")
        nullableArrayListOfStringAdapter.toJson(writer, value_.avatar_list)
        writer.endObject()
    }
}
