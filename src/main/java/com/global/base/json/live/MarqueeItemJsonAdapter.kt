/*
 * Reads and writes MarqueeItem as a JSON object of seven optional fields, sharing one string
 * adapter, one Long adapter and one Int adapter among them. fromJson clears one mask bit for each
 * field it meets. It calls the primary constructor when all seven arrived, and otherwise goes
 * through the cached defaults constructor. toJson writes every field in a fixed order, nulls
 * included.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MarqueeItemJsonAdapter(moshi: Moshi) : JsonAdapter<MarqueeItem>() {

    /**
     * Positions 0 to 6 map to the branches of the when in fromJson and to mask bits 1 through 64.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("avatar", "gift_icon",
        "gift_name", "mid", "name", "score", "gift_cnt")

    /**
     * Shared by avatar, gift_icon, gift_name and name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "avatar")

    /**
     * Shared by mid and score.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "mid")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "gift_cnt")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "MarqueeItem" + ")"
    }

    /**
     * Filled on the first call that needs it and reused afterwards; volatile so that a stored
     * reference is visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<MarqueeItem>? = null

    override fun fromJson(reader: JsonReader): MarqueeItem {
        var avatar: String? = null
        var giftIcon: String? = null
        var giftName: String? = null
        var mid: Long? = null
        var name: String? = null
        var score: Long? = null
        var giftCnt: Int? = null
        // Each field has its own bit, from 1 for avatar up to 64 for gift_cnt. A JSON null still
        // clears the bit, so a key present with null and a missing key both end up as null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its whole value, nested or not.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    giftIcon = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    giftName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    mid = nullableLongAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    score = nullableLongAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    giftCnt = nullableIntAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
            }
        }
        reader.endObject()
        // -128 is -1 with the low seven bits cleared, so every key was seen. If only mid arrived,
        // mask is -1 & ~8 = -9 and the else branch runs.
        return if (mask == -128) {
            MarqueeItem(avatar, giftIcon, giftName, mid, name, score, giftCnt)
        } else {
            // The arguments are the seven properties, followed by the mask and the marker
            // placeholder.
            val localConstructor: Constructor<MarqueeItem>? = constructorRef
            (localConstructor
                ?: MarqueeItem::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Long::class.javaObjectType, String::class.java, Long::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { constructorRef = it })
                .newInstance(avatar, giftIcon, giftName, mid, name, score, giftCnt, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MarqueeItem?) {
        if (value_ == null) {
            // Nullable values must go through a nullSafe wrapper instead of reaching this method.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("gift_icon")
        nullableStringAdapter.toJson(writer, value_.gift_icon)
        writer.name("gift_name")
        nullableStringAdapter.toJson(writer, value_.gift_name)
        writer.name("mid")
        nullableLongAdapter.toJson(writer, value_.mid)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("score")
        nullableLongAdapter.toJson(writer, value_.score)
        writer.name("gift_cnt")
        nullableIntAdapter.toJson(writer, value_.gift_cnt)
        writer.endObject()
    }
}
