/*
 * Converts LudoRankEvent to and from JSON with Moshi over the keys state, room_id and members. It
 * follows the same scheme as LudoAbortPlayEventJsonAdapter: names are matched by index, absent
 * keys leave the constructor defaults, and toJson writes all three fields.
 */
package com.global.live.push.event

import com.global.base.json.game.GameRankMember
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LudoRankEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LudoRankEvent>() {
    /**
     * Indexes 0 to 2 here must line up with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("state", "room_id", "members")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(), "state"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(), "room_id"
    )

    private val nullableArrayListOfGameRankMemberAdapter: JsonAdapter<ArrayList<GameRankMember>?> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java,
                GameRankMember::class.java
            ), emptySet(), "members"
        )

    override fun toString(): String = "GeneratedJsonAdapter(${
        "LudoRankEvent"
    })"

    override fun fromJson(reader: JsonReader): LudoRankEvent {
        reader.beginObject()
        var state: Int? = null
        var room_id: Long? = null
        // membersSet tells "members": null, which clears the list, apart from a missing key, which
        // keeps the constructor's value.
        var members: ArrayList<GameRankMember>? = null
        var membersSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A null for state or room_id throws a JsonDataException that names the field.
                0 -> state = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("state", "state", reader)
                1 -> room_id = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("room_id", "room_id", reader)
                2 -> {
                    members = nullableArrayListOfGameRankMemberAdapter.fromJson(reader)
                    membersSet = true
                }
            }
        }
        reader.endObject()
        // Example: {"room_id":7} gives room_id 7, with state and members left at LudoRankEvent's
        // defaults.
        val result = LudoRankEvent()
        result.state = state ?: result.state
        result.room_id = room_id ?: result.room_id
        if (membersSet) {
            result.members = members
        }
        return result
    }

    /**
     * A null event throws NullPointerException rather than writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: LudoRankEvent?): Unit =
        (value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")).let { value: LudoRankEvent ->
            writer.beginObject()
            writer.name("state")
            intAdapter.toJson(writer, value.state)
            writer.name("room_id")
            longAdapter.toJson(writer, value.room_id)
            writer.name("members")
            nullableArrayListOfGameRankMemberAdapter.toJson(writer, value.members)
            writer.endObject()
        }
}
