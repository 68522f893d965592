/*
 * Converts between JSON objects and GeneralPushJson with Moshi. fromJson walks the object's keys,
 * hands each known key to one of four shared delegate adapters, skips unknown keys, and records in
 * a bitmask which keys appeared. After the object ends, it builds the result through the primary
 * constructor if every key was seen. If any key was absent, it uses Kotlin's default-argument
 * constructor instead, looked up by reflection and cached. toJson writes all sixteen properties
 * back under the same key names in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

class GeneralPushJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeneralPushJson>() {
    @Volatile
    private var constructorRef: Constructor<GeneralPushJson>? = null

    /**
     * Key names in the order selectName reports them, as indexes 0 to 15. The when branches in
     * fromJson and the bit given to each key follow this order, so adding or moving a name means
     * changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ribbon_bg",
            "avatar_bg_list",
            "avatar_list",
            "topic_mes",
            "gradual_color",
            "center_mes",
            "detail_mes",
            "bold_list",
            "gift_icon",
            "gift_top_mes",
            "gift_bg",
            "gift_left_icon",
            "gift_right_mes",
            "jump_scheme",
            "show_time",
            "data")

    /**
     * A single String adapter is reused for all ten string keys, not only ribbon_bg.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "ribbon_bg")

    /**
     * Reads the four list keys avatar_bg_list, avatar_list, gradual_color and bold_list as
     * ArrayList<String>, and the list itself may be null.
     */
    private val nullableArrayListOfNullableStringAdapter:
            JsonAdapter<ArrayList<String>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
            emptySet(), "avatar_bg_list")

    /**
     * Uses the boxed Long type so a JSON null for show_time maps to a null value.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "show_time")

    private val nullableGeneralPushDataJsonAdapter: JsonAdapter<GeneralPushDataJson?> =
            moshi.adapter(GeneralPushDataJson::class.java, emptySet(), "data")

    /**
     * Capacity 37 is the exact length of GeneratedJsonAdapter(GeneralPushJson).
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("GeneralPushJson").append(')') }

    override fun fromJson(reader: JsonReader): GeneralPushJson {
        var ribbonBg: String? = null
        var avatarBgList: ArrayList<String>? = null
        var avatarList: ArrayList<String>? = null
        var topicMes: String? = null
        var grandualColor: ArrayList<String>? = null
        var centerMes: String? = null
        var detailMes: String? = null
        var boldList: ArrayList<String>? = null
        var giftIcon: String? = null
        var giftTopMes: String? = null
        var giftBg: String? = null
        var giftLeftIcon: String? = null
        var giftRightMes: String? = null
        var jumpScheme: String? = null
        var showTime: Long? = null
        var data: GeneralPushDataJson? = null
        // Starts with all bits set, and key i clears bit i, so a bit still set afterwards means
        // that key never appeared. A key given as JSON null still clears its bit, so the explicit
        // null is kept instead of the default, and a repeated key just overwrites the variable.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ribbonBg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    avatarBgList = nullableArrayListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    avatarList = nullableArrayListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    topicMes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    grandualColor = nullableArrayListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    centerMes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    detailMes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    boldList = nullableArrayListOfNullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    giftIcon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    giftTopMes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    giftBg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    giftLeftIcon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    giftRightMes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    jumpScheme = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    showTime = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    data = nullableGeneralPushDataJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value of an unrecognized key is discarded as well, so extra fields are
                    // ignored rather than rejected.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // ~0xffff means all sixteen low bits were cleared, so every key was present and the
        // primary constructor can take every value directly. For example, JSON with only ribbon_bg
        // and data gives -1 and ~1 and ~0x8000, which leaves bits 1 to 14 set, so the else branch
        // runs.
        if (mask0 == 0xffff.inv()) {
            return GeneralPushJson(
                ribbon_bg = ribbonBg,
                avatar_bg_list = avatarBgList,
                avatar_list = avatarList,
                topic_mes = topicMes,
                gradual_color = grandualColor,
                center_mes = centerMes,
                detail_mes = detailMes,
                bold_list = boldList,
                gift_icon = giftIcon,
                gift_top_mes = giftTopMes,
                gift_bg = giftBg,
                gift_left_icon = giftLeftIcon,
                gift_right_mes = giftRightMes,
                jump_scheme = jumpScheme,
                show_time = showTime,
                data = data
            )
        } else {
            // Kotlin's synthetic default-argument constructor takes the sixteen values, then an
            // int mask and a DefaultConstructorMarker, and the list parameters appear as the raw
            // ArrayList class after erasure. These types and their order must match
            // GeneralPushJson's primary constructor, or getDeclaredConstructor throws
            // NoSuchMethodException.
            val localConstructor: Constructor<GeneralPushJson> = this.constructorRef ?:
            GeneralPushJson::class.java.getDeclaredConstructor(String::class.java,
                    ArrayList::class.java, ArrayList::class.java, String::class.java,
                    ArrayList::class.java, String::class.java, String::class.java,
                    ArrayList::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Long::class.javaObjectType, GeneralPushDataJson::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // Passing mask0 makes each parameter whose bit is still set take its declared default,
            // ignoring the value passed in that slot. The trailing null fills the marker slot.
            return localConstructor.newInstance(ribbonBg,
                    avatarBgList,
                    avatarList,
                    topicMes,
                    grandualColor,
                    centerMes,
                    detailMes,
                    boldList,
                    giftIcon,
                    giftTopMes,
                    giftBg,
                    giftLeftIcon,
                    giftRightMes,
                    jumpScheme,
                    showTime,
                    data,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: GeneralPushJson?) {
        // Null is rejected here, so callers that need to write null wrap this adapter with
        // nullSafe(), which handles null before this method runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All sixteen keys are written in the same order as options, and null property values are
        // passed to the delegates unchanged.
        writer.beginObject()
        writer.name("ribbon_bg")
        nullableStringAdapter.toJson(writer, value_.ribbon_bg)
        writer.name("avatar_bg_list")
        nullableArrayListOfNullableStringAdapter.toJson(writer, value_.avatar_bg_list)
        writer.name("avatar_list")
        nullableArrayListOfNullableStringAdapter.toJson(writer, value_.avatar_list)
        writer.name("topic_mes")
        nullableStringAdapter.toJson(writer, value_.topic_mes)
        writer.name("gradual_color")
        nullableArrayListOfNullableStringAdapter.toJson(writer, value_.gradual_color)
        writer.name("center_mes")
        nullableStringAdapter.toJson(writer, value_.center_mes)
        writer.name("detail_mes")
        nullableStringAdapter.toJson(writer, value_.detail_mes)
        writer.name("bold_list")
        nullableArrayListOfNullableStringAdapter.toJson(writer, value_.bold_list)
        writer.name("gift_icon")
        nullableStringAdapter.toJson(writer, value_.gift_icon)
        writer.name("gift_top_mes")
        nullableStringAdapter.toJson(writer, value_.gift_top_mes)
        writer.name("gift_bg")
        nullableStringAdapter.toJson(writer, value_.gift_bg)
        writer.name("gift_left_icon")
        nullableStringAdapter.toJson(writer, value_.gift_left_icon)
        writer.name("gift_right_mes")
        nullableStringAdapter.toJson(writer, value_.gift_right_mes)
        writer.name("jump_scheme")
        nullableStringAdapter.toJson(writer, value_.jump_scheme)
        writer.name("show_time")
        nullableLongAdapter.toJson(writer, value_.show_time)
        writer.name("data")
        nullableGeneralPushDataJsonAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
