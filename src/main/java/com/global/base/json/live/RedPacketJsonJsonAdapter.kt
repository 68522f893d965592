/*
 * Converts between JSON objects and RedPacketJson with Moshi. fromJson matches each key against
 * options and reads the value with the adapter for its type. It records in mask0 which of the
 * seven numeric fields it saw. It then builds the object directly, or through a cached reflective
 * constructor that applies the class defaults for missing fields. toJson writes all nine keys back
 * in one fixed order. The adapters are created once per instance and reused for every read and
 * write.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class RedPacketJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RedPacketJson>() {
    /**
     * The key order fixes the indexes that selectName returns: status is 0 and family is 8,
     * matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status",
        "number",
        "receive_number",
        "rid",
        "coins",
        "remain_coins",
        "room_id",
        "sender_member",
        "family")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
        emptySet(), "status")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
        emptySet(), "rid")

    /**
     * These adapters are nullable, so sender_member and family accept JSON null instead of
     * throwing.
     */
    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
        moshi.adapter<MemberJson?>(MemberJson::class.java, emptySet(), "sender_member")

    private val nullableFamilyBaseInfoJsonAdapter: JsonAdapter<FamilyBaseInfoJson?> =
        moshi.adapter<FamilyBaseInfoJson?>(FamilyBaseInfoJson::class.java, emptySet(), "family")

    @Volatile
    private var constructorRef: Constructor<RedPacketJson>? = null

    /**
     * The capacity of 35 is the exact length of the result: 21 + 13 + 1 characters.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RedPacketJson").append(')') }

    override fun fromJson(reader: JsonReader): RedPacketJson {
        var status: Int? = 0
        var number: Int? = 0
        var receive_number: Int? = 0
        var rid: Long? = 0L
        var coins: Int? = 0
        var remain_coins: Int? = 0
        var room_id: Long? = 0L
        var sender_member: MemberJson? = null
        var family: FamilyBaseInfoJson? = null
        // mask0 starts with every bit set, and reading the field at option index n clears bit n,
        // for indexes 0 to 6 only.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped along with their values, and a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for a non-null numeric field stops the read with the exception
                    // from unexpectedNull, which names the field and the reader path.
                    status = intAdapter.fromJson(reader) ?: throw unexpectedNull("status", "status",
                        reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }

                1 -> {
                    number = intAdapter.fromJson(reader) ?: throw unexpectedNull("number", "number",
                        reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    receive_number = intAdapter.fromJson(reader)
                        ?: throw unexpectedNull("receive_number", "receive_number", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    rid = longAdapter.fromJson(reader) ?: throw unexpectedNull("rid", "rid", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    coins = intAdapter.fromJson(reader) ?: throw unexpectedNull("coins", "coins",
                        reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    remain_coins = intAdapter.fromJson(reader)
                        ?: throw unexpectedNull("remain_coins", "remain_coins", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    room_id = longAdapter.fromJson(reader) ?: throw unexpectedNull("room_id",
                        "room_id", reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }

                7 -> {
                    // This branch leaves the mask alone, so these two fields never decide which
                    // constructor path runs; an absent key leaves null.
                    sender_member = nullableMemberJsonAdapter.fromJson(reader)
                }

                8 -> {
                    family = nullableFamilyBaseInfoJsonAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // All seven defaulted fields were present
        if (mask0 == 0xffffff80.toInt()) {
            // Clearing bits 0 to 6 from -1 leaves 0xffffff80. A body with only status and rid
            // leaves 0xfffffff6, which goes to the reflective branch. The !! checks here cannot
            // fail, because every local starts non-null.
            return RedPacketJson(status!!,
                number!!,
                receive_number!!,
                rid!!,
                coins!!,
                remain_coins!!,
                room_id!!,
                sender_member,
                family)
        } else {
            // This looks up the constructor that takes the seven numbers, both objects, an int
            // mask and a marker. A Kotlin default-argument constructor of this shape uses the
            // declared default for each parameter whose mask bit is still set.
            val localConstructor: Constructor<RedPacketJson> = constructorRef ?:
            RedPacketJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    MemberJson::class.java,
                    FamilyBaseInfoJson::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // mask0 is passed unchanged, so a field missing from the JSON keeps its bit set; the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(status,
                number,
                receive_number,
                rid,
                coins,
                remain_coins,
                room_id,
                sender_member,
                family,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: RedPacketJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Whether a null sender_member or family is written as null or dropped depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.name("number")
        intAdapter.toJson(writer, value_.number)
        writer.name("receive_number")
        intAdapter.toJson(writer, value_.receive_number)
        writer.name("rid")
        longAdapter.toJson(writer, value_.rid)
        writer.name("coins")
        intAdapter.toJson(writer, value_.coins)
        writer.name("remain_coins")
        intAdapter.toJson(writer, value_.remain_coins)
        writer.name("room_id")
        longAdapter.toJson(writer, value_.room_id)
        writer.name("sender_member")
        nullableMemberJsonAdapter.toJson(writer, value_.sender_member)
        writer.name("family")
        nullableFamilyBaseInfoJsonAdapter.toJson(writer, value_.family)
        writer.endObject()
    }
}
