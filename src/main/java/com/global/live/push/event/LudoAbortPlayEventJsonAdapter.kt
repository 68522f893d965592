/*
 * Converts LudoAbortPlayEvent to and from JSON with Moshi. fromJson matches each key against a
 * fixed name table and decodes values with per-type delegate adapters. It then copies only the
 * values that were present onto a new event, so every other field keeps its default. toJson writes
 * all eleven fields in the table's order.
 */
package com.global.live.push.event

import com.global.base.json.account.GameMemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LudoAbortPlayEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LudoAbortPlayEvent>() {
    /**
     * A name's position here is the index selectName returns, and the when branches in fromJson
     * depend on it. Inserting or reordering a name without renumbering the branches sends values
     * into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "state", "captain_id", "room_id", "members",
            "join_mid", "kick_mid", "count_down", "type",
            "toast", "team_id", "game_tag"
        )

    /**
     * Shared by state, count_down and type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(), "state"
    )

    /**
     * Shared by captain_id, room_id, join_mid and kick_mid.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(), "captain_id"
    )

    private val nullableArrayListOfGameMemberJsonAdapter:
            JsonAdapter<ArrayList<GameMemberJson>?> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java, GameMemberJson::class.java
            ), emptySet(), "members"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(), "toast"
        )

    /**
     * Uses the boxed Int, unlike intAdapter, so team_id can decode to null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "team_id"
    )

    override fun toString(): String = "GeneratedJsonAdapter(${
        "LudoAbortPlayEvent"
    })"

    override fun fromJson(reader: JsonReader): LudoAbortPlayEvent {
        reader.beginObject()
        // Each local starts as null, meaning the key has not been seen. Non-null fields need no
        // flag, because null already means absent. The nullable fields (members, toast, team_id,
        // game_tag) each pair with a Set flag, so an explicit JSON null can be told apart from a
        // missing key.
        var state: Int? = null
        var captain_id: Long? = null
        var room_id: Long? = null
        var members: ArrayList<GameMemberJson>? = null
        var membersSet = false
        var join_mid: Long? = null
        var kick_mid: Long? = null
        var count_down: Int? = null
        var type: Int? = null
        var toast: String? = null
        var toastSet = false
        var team_id: Int? = null
        var team_idSet = false
        var game_tag: String? = null
        var game_tagSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // For a non-null field, a decoded null throws a JsonDataException that names the
                // field, instead of silently keeping the default.
                0 -> state = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("state", "state", reader)
                1 -> captain_id = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("captain_id", "captain_id", reader)
                2 -> room_id = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("room_id", "room_id", reader)
                3 -> {
                    members = nullableArrayListOfGameMemberJsonAdapter.fromJson(reader)
                    membersSet = true
                }
                4 -> join_mid = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("join_mid", "join_mid", reader)
                5 -> kick_mid = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("kick_mid", "kick_mid", reader)
                6 -> count_down = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("count_down", "count_down", reader)
                7 -> type = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)
                8 -> {
                    toast = nullableStringAdapter.fromJson(reader)
                    toastSet = true
                }
                9 -> {
                    team_id = nullableIntAdapter.fromJson(reader)
                    team_idSet = true
                }
                10 -> {
                    game_tag = nullableStringAdapter.fromJson(reader)
                    game_tagSet = true
                }
            }
        }
        reader.endObject()
        // Built with the no-arg constructor, so unset fields keep its defaults. Example:
        // {"state":2,"toast":null,"x":1} gives state 2 and toast null, with x ignored and
        // constructor values everywhere else. A repeated key keeps its last value.
        val result = LudoAbortPlayEvent()
        result.state = state ?: result.state
        result.captain_id = captain_id ?: result.captain_id
        result.room_id = room_id ?: result.room_id
        if (membersSet) {
            result.members = members
        }
        result.join_mid = join_mid ?: result.join_mid
        result.kick_mid = kick_mid ?: result.kick_mid
        result.count_down = count_down ?: result.count_down
        result.type = type ?: result.type
        if (toastSet) {
            result.toast = toast
        }
        if (team_idSet) {
            result.team_id = team_id
        }
        if (game_tagSet) {
            result.game_tag = game_tag
        }
        return result
    }

    /**
     * A null event throws NullPointerException, so callers writing optional events need the
     * nullSafe wrapper. Nullable fields are handed to their adapters even when null.
     */
    override fun toJson(writer: JsonWriter, value_: LudoAbortPlayEvent?): Unit =
        (value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")).let { value: LudoAbortPlayEvent ->
            writer.beginObject()
            writer.name("state")
            intAdapter.toJson(writer, value.state)
            writer.name("captain_id")
            longAdapter.toJson(writer, value.captain_id)
            writer.name("room_id")
            longAdapter.toJson(writer, value.room_id)
            writer.name("members")
            nullableArrayListOfGameMemberJsonAdapter.toJson(writer, value.members)
            writer.name("join_mid")
            longAdapter.toJson(writer, value.join_mid)
            writer.name("kick_mid")
            longAdapter.toJson(writer, value.kick_mid)
            writer.name("count_down")
            intAdapter.toJson(writer, value.count_down)
            writer.name("type")
            intAdapter.toJson(writer, value.type)
            writer.name("toast")
            nullableStringAdapter.toJson(writer, value.toast)
            writer.name("team_id")
            nullableIntAdapter.toJson(writer, value.team_id)
            writer.name("game_tag")
            nullableStringAdapter.toJson(writer, value.game_tag)
            writer.endObject()
        }
}
