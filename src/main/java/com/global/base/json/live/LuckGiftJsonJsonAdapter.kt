/*
 * Converts between JSON objects and LuckGiftJson in both directions using Moshi. fromJson reads
 * keys in any order and hands each recognized value to a delegate adapter built once in the
 * constructor. It records in a bit mask which of the ten keys appeared. The mask then decides
 * whether the plain constructor or a reflective defaults-aware one builds the result. toJson
 * writes all ten properties in a fixed order through the same delegates.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LuckGiftJsonJsonAdapter(
        moshi: Moshi
) : JsonAdapter<LuckGiftJson>() {

    /**
     * Key order fixes the index that selectName returns, so the when branches in fromJson and the
     * bit each one clears must stay aligned with this list: index 0 is rate and index 9 is
     * gift_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rate",
            "mid",
            "member",
            "target_mid",
            "room_id",
            "cash_back",
            "path",
            "lucky_level",
            "icon",
            "gift_id")

    /**
     * Shared by rate and lucky_level; as a boxed Int adapter it yields null for a JSON null
     * instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "rate")

    /**
     * Shared by mid, target_mid, room_id, cash_back and gift_id.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "mid")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
            moshi.adapter(MemberJson::class.java, emptySet(), "member")

    /**
     * Shared by path and icon.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "path")

    @Volatile
    private var constructorRef: Constructor<LuckGiftJson>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LuckGiftJson").append(')')
    }

    override fun fromJson(reader: JsonReader): LuckGiftJson? {
        var rate: Int? = null
        var mid: Long? = null
        var member: MemberJson? = null
        var targetMid: Long? = null
        var roomId: Long? = null
        var cashBack: Long? = null
        var path: String? = null
        var luckyLevel: Int? = null
        var icon: String? = null
        var giftId: Long? = null
        // All 32 bits start set, and each key read clears its own bit, from bit 0 for rate to bit
        // 9 for gift_id; a bit still set among the low ten means that key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    rate = nullableIntAdapter.fromJson(reader)
                    // A JSON null still clears the bit, so an explicit null is passed to the
                    // object rather than replaced by the property's default; a repeated key simply
                    // overwrites the earlier value.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    mid = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    member = nullableMemberJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    targetMid = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    roomId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    cashBack = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    path = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    luckyLevel = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    giftId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the unknown key and its whole value, including any nested object or
                    // array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffc00 is -1 with bits 0 to 9 cleared, meaning every key was present; all values
        // then come from JSON and the ordinary constructor is enough.
        return if (mask0 == 0xfffffc00.toInt()) {
            LuckGiftJson(
                    rate,
                    mid,
                    member,
                    targetMid,
                    roomId,
                    cashBack,
                    path,
                    luckyLevel,
                    icon,
                    giftId
            )
        } else {
            // Kotlin's defaults constructor takes the ten values plus the mask and a marker; the
            // parameter types are boxed because every property is nullable.
            val localConstructor: Constructor<LuckGiftJson> = this.constructorRef ?:
            LuckGiftJson::class.java.getDeclaredConstructor(Int::class.javaObjectType, Long::class.javaObjectType,
                    MemberJson::class.java, Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                    String::class.java, Int::class.javaObjectType, String::class.java, Long::class.javaObjectType, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Example: JSON {"rate":3,"mid":7} leaves mask0 at 0xfffffffc, so bits 2 to 9 tell the
            // constructor to ignore the nulls passed for member through gift_id and use
            // LuckGiftJson's declared defaults instead.
            localConstructor.newInstance(
                    rate,
                    mid,
                    member,
                    targetMid,
                    roomId,
                    cashBack,
                    path,
                    luckyLevel,
                    icon,
                    giftId,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LuckGiftJson?) {
        // A null top-level value is rejected here; wrapping the adapter with nullSafe() writes
        // JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null properties still go through the nullable delegates, so whether their pairs appear
        // in the output depends on the writer's serializeNulls setting.
        writer.name("rate")
        nullableIntAdapter.toJson(writer, value_.rate)
        writer.name("mid")
        nullableLongAdapter.toJson(writer, value_.mid)
        writer.name("member")
        nullableMemberJsonAdapter.toJson(writer, value_.member)
        writer.name("target_mid")
        nullableLongAdapter.toJson(writer, value_.target_mid)
        writer.name("room_id")
        nullableLongAdapter.toJson(writer, value_.room_id)
        writer.name("cash_back")
        nullableLongAdapter.toJson(writer, value_.cash_back)
        writer.name("path")
        nullableStringAdapter.toJson(writer, value_.path)
        writer.name("lucky_level")
        nullableIntAdapter.toJson(writer, value_.lucky_level)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("gift_id")
        nullableLongAdapter.toJson(writer, value_.gift_id)
        writer.endObject()
    }
}
