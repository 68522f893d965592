/*
 * Reads and writes RedTeamInfo with Moshi; its single field, current_user_score, may be absent or
 * null. fromJson clears bit 0 of mask0 when it reads the key. If the key never appears, it builds
 * the object through a cached reflective constructor so the class default applies.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RedTeamInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RedTeamInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("current_user_score")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "current_user_score")

    @Volatile
    private var constructorRef: Constructor<RedTeamInfo>? = null

    /**
     * The capacity of 33 matches the 21 + 11 + 1 characters of the result.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("RedTeamInfo").append(')') }

    override fun fromJson(reader: JsonReader): RedTeamInfo {
        var current_user_score: Long? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // JSON null is accepted here and still counts as present, so it clears the bit
                    // just as a number does.
                    current_user_score = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
            }
        }
        reader.endObject()
        // The defaulted field was present
        if (mask0 == 0xfffffffe.toInt()) {
            // 0xfffffffe is -1 with only bit 0 cleared, which means the key was read.
            return RedTeamInfo(current_user_score)
        } else {
            // This runs only when the key was absent; mask0 stays -1, so the constructor uses the
            // declared default of null.
            val localConstructor: Constructor<RedTeamInfo> = constructorRef ?:
            RedTeamInfo::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it } 
            return localConstructor.newInstance(current_user_score, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: RedTeamInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("current_user_score")
        // A null score is passed to the writer as null, and the writer's serializeNulls setting
        // decides whether the key is written.
        nullableLongAdapter.toJson(writer, value_.current_user_score)
        writer.endObject()
    }
}
