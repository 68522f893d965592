/*
 * Converts PkTeamItemJson to and from a JSON object with the keys mid, nickname, avatar and score,
 * handing each value to a Long or String adapter taken from the Moshi instance. While reading, a
 * bit mask records which keys appeared. If all four appeared, the object comes from the plain
 * constructor; otherwise a cached reflective constructor fills the absent parameters with their
 * defaults. Writing emits the four keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkTeamItemJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PkTeamItemJson>() {
    /**
     * A name's position in this list is what selectName returns, and it matches both the when
     * branch and the mask bit: mid is index 0 and bit 1, score is index 3 and bit 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mid", "nickname",
        "avatar", "score")

    /**
     * This one adapter serves both mid and score.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "mid")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "nickname")

    /**
     * Holds the reflective constructor once it has been looked up, so later calls skip the lookup;
     * if threads race, each simply repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PkTeamItemJson>? = null

    /**
     * A capacity of 36 is the exact length: 21 characters of prefix, 14 for the type name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PkTeamItemJson").append(')') }

    override fun fromJson(reader: JsonReader): PkTeamItemJson {
        var mid: Long? = null
        var nickname: String? = null
        var avatar: String? = null
        var score: Long? = null
        // All bits start set, and each key read clears its own bit, so a bit still set means that
        // parameter keeps its default; an explicit JSON null also clears the bit.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mid = nullableLongAdapter.fromJson(reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    nickname = nullableStringAdapter.fromJson(reader)
                    mask = mask and (2.inv())
                }
                2 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    score = nullableLongAdapter.fromJson(reader)
                    mask = mask and (8.inv())
                }
                -1 -> {
                    // An unknown key is dropped together with its whole value, however deeply
                    // nested.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: reading all four keys leaves 0xFFFFFFF0, while reading only mid and score
        // leaves 0xFFFFFFF6, which sends nickname and avatar to the defaulting branch.
        return if (mask == 0xfffffff0.toInt()) {
            PkTeamItemJson(
                mid = mid,
                nickname = nickname,
                avatar = avatar,
                score = score
            )
        } else {
            // The parameters are the four fields, then the mask, then a marker slot that is passed
            // as null.
            val localConstructor: Constructor<PkTeamItemJson> = this.constructorRef ?:
                    PkTeamItemJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                        String::class.java, String::class.java, Long::class.javaObjectType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            localConstructor.newInstance(
                mid,
                nickname,
                avatar,
                score,
                mask,
                null
            )
        }
    }

    /**
     * Null fields are still handed to the writer, and its serializeNulls setting decides whether
     * they appear in the output.
     */
    override fun toJson(writer: JsonWriter, value_: PkTeamItemJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mid")
        nullableLongAdapter.toJson(writer, value_.mid)
        writer.name("nickname")
        nullableStringAdapter.toJson(writer, value_.nickname)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("score")
        nullableLongAdapter.toJson(writer, value_.score)
        writer.endObject()
    }
}
