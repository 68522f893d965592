/*
 * Converts RelationJson to and from a JSON object with Moshi, reading and writing twelve
 * snake_case keys through three shared nullable adapters for String, Long and Int values. fromJson
 * walks the object once, storing the value of each recognised key and clearing that key's bit in
 * mask0. The final mask decides between calling the primary constructor and reflectively calling
 * the synthetic defaults constructor, whose handle is cached in constructorRef. toJson writes
 * every property back out in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RelationJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RelationJson>() {
    /**
     * Key order here is what selectName relies on: the key at index i maps to when branch i and to
     * bit i of mask0 in fromJson, so adding, removing or reordering a key means changing its
     * branch and bit mask together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rid", "mid", "other_mid", "other_avatar",
        "other_nickname", "type", "hide", "level", "avatar_url", "other_avatar_icon",
        "avatar_icon", "avatar")

    /**
     * One adapter serves all eight String properties even though it is labelled with rid; the Long
     * and Int adapters below are shared the same way.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "rid")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "mid")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<RelationJson>? = null

    /**
     * Capacity 34 is the exact length of the result: 21 characters for the prefix, 12 for
     * RelationJson and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("RelationJson").append(')')
    }

    override fun fromJson(reader: JsonReader): RelationJson {
        var rid: String? = null
        var mid: Long? = null
        var other_mid: Long? = null
        var other_avatar: String? = null
        var other_nickname: String? = null
        var type: Int? = null
        var hide: Int? = null
        var level: Int? = null
        var avatar_url: String? = null
        var other_avatar_icon: String? = null
        var avatar_icon: String? = null
        var avatar: String? = null
        // All 32 bits start set and each key read clears its own bit, so only the low twelve bits
        // can change, and a bit still set means that key never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with a JSON null still clears its bit, so an explicit null is
                    // passed on rather than replaced by a default; a repeated key just overwrites
                    // the earlier value.
                    rid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    mid = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    other_mid = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    other_avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    other_nickname = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    type = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    hide = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    avatar_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    other_avatar_icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    avatar_icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when all twelve low bits were cleared, meaning every key appeared at least
        // once. Example: an object holding only rid and mid leaves mask0 at 0xfffffffc, which
        // fails this test and takes the reflective path.
        return if (mask0 == 0xfffff000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            RelationJson(
                rid = rid,
                mid = mid,
                other_mid = other_mid,
                other_avatar = other_avatar,
                other_nickname = other_nickname,
                type = type,
                hide = hide,
                level = level,
                avatar_url = avatar_url,
                other_avatar_icon = other_avatar_icon,
                avatar_icon = avatar_icon,
                avatar = avatar
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            (this.constructorRef ?:
                    RelationJson::class.java.getDeclaredConstructor(String::class.java,
                        Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
                        String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                        Int::class.javaObjectType, String::class.java, String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
                    .newInstance(
                    rid,
                    mid,
                    other_mid,
                    other_avatar,
                    other_nickname,
                    type,
                    hide,
                    level,
                    avatar_url,
                    other_avatar_icon,
                    avatar_icon,
                    avatar,
                    mask0,
                    null
                )
        }
    }

    /**
     * Throws on a null value instead of writing JSON null, so callers wanting null support wrap
     * this adapter. Every key is written in options order, and whether a null property shows up in
     * the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: RelationJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rid")
        nullableStringAdapter.toJson(writer, value_.rid)
        writer.name("mid")
        nullableLongAdapter.toJson(writer, value_.mid)
        writer.name("other_mid")
        nullableLongAdapter.toJson(writer, value_.other_mid)
        writer.name("other_avatar")
        nullableStringAdapter.toJson(writer, value_.other_avatar)
        writer.name("other_nickname")
        nullableStringAdapter.toJson(writer, value_.other_nickname)
        writer.name("type")
        nullableIntAdapter.toJson(writer, value_.type)
        writer.name("hide")
        nullableIntAdapter.toJson(writer, value_.hide)
        writer.name("level")
        nullableIntAdapter.toJson(writer, value_.level)
        writer.name("avatar_url")
        nullableStringAdapter.toJson(writer, value_.avatar_url)
        writer.name("other_avatar_icon")
        nullableStringAdapter.toJson(writer, value_.other_avatar_icon)
        writer.name("avatar_icon")
        nullableStringAdapter.toJson(writer, value_.avatar_icon)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.endObject()
    }
}
