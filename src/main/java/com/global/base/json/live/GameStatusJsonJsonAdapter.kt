/*
 * Converts GameStatusJson to and from JSON objects with Moshi, reading game_id and status as ints
 * and turn_to_mid as a long. fromJson matches keys through the options table and records which of
 * the three keys arrived in a bit mask. It then calls either the plain constructor or a reflected
 * defaults constructor, which it caches in constructorRef. toJson writes all three fields in a
 * fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameStatusJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameStatusJson>() {
    /**
     * The index of each name here is the selectName result handled in fromJson, so this order must
     * match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("game_id", "status",
        "turn_to_mid")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "game_id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "turn_to_mid")

    /**
     * Volatile so a constructor looked up on one thread is seen by others; a race at worst repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GameStatusJson>? = null

    override fun toString(): String = "GeneratedJsonAdapter(GameStatusJson)"

    override fun fromJson(reader: JsonReader): GameStatusJson {
        // These zeros are placeholders passed to the defaults constructor when a key is absent,
        // and that constructor replaces them.
        var gameId: Int? = 0
        var status: Int? = 0
        var turnToMid: Long? = 0L
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a key that is present is an error here, not a reason to use
                    // the default.
                    gameId = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("game_id", "game_id", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    status = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("status", "status", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    turnToMid = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("turn_to_mid", "turn_to_mid", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0, 1 and 2 cleared, so every key was read; with only game_id and
        // status present the mask is -4 and this branch is skipped.
        if (mask0 == -8) {
            return GameStatusJson(
                game_id = gameId!!,
                status = status!!,
                turn_to_mid = turnToMid!!
            )
        }
        // Some properties were missing, so the defaults constructor fills them in
        val localConstructor: Constructor<GameStatusJson> = this.constructorRef
            ?: GameStatusJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Bits still set in the mask tell this Kotlin defaults constructor which parameters take
        // their declared defaults; the trailing null fills the marker parameter.
        return localConstructor.newInstance(gameId, status, turnToMid, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: GameStatusJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("game_id")
        intAdapter.toJson(writer, value_.game_id)
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.name("turn_to_mid")
        longAdapter.toJson(writer, value_.turn_to_mid)
        writer.endObject()
    }
}
