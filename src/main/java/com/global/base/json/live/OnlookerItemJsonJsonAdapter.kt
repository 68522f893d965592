/*
 * Reads and writes OnlookerItemJson through Moshi, using a per-type adapter for each property.
 * fromJson records in a bit mask which of the six properties appeared. A complete object goes
 * through the ordinary constructor; a partial one goes through the Kotlin defaults constructor,
 * which is found by reflection and cached. toJson always writes all six names in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OnlookerItemJsonJsonAdapter(moshi: Moshi) : JsonAdapter<OnlookerItemJson>() {
    /**
     * selectName returns an index into this list, or -1 for an unknown name, so this order must
     * match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("member", "impressions",
            "joined_days", "isInvite", "type", "broadcast")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
            moshi.adapter(MemberJson::class.java, emptySet(), "member")

    private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
                    emptySet(), "impressions")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "joined_days")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isInvite")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

    private val nullableBroadCastTopicItemJsonAdapter: JsonAdapter<BroadCastTopicItemJson?> =
            moshi.adapter(BroadCastTopicItemJson::class.java, emptySet(), "broadcast")

    /**
     * Filled on the first partial read; concurrent first calls may each do the lookup, and either
     * result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<OnlookerItemJson>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OnlookerItemJson)"

    override fun fromJson(reader: JsonReader): OnlookerItemJson {
        var member: MemberJson? = null
        var impressions: ArrayList<String>? = null
        var joined_days: Long? = null
        // These starting values are placeholders. When a name is absent, its mask bit stays set
        // and the constructor substitutes the declared default, so isInvite becomes true even
        // though it starts false here.
        var isInvite: Boolean? = false
        var type: Int? = 0
        var broadcast: BroadCastTopicItemJson? = null
        // All bits start set, and each property read clears its own bit: bit 0 for member through
        // bit 5 for broadcast.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    member = nullableMemberJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    impressions = nullableArrayListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    joined_days = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    // A JSON null for a non-null property throws Moshi's unexpected-null exception
                    // here instead of falling back to the default.
                    isInvite = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isInvite", "isInvite", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    broadcast = nullableBroadCastTopicItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This equality holds only when all six low bits are cleared, meaning every property was
        // present. Example: JSON with only member and type clears bits 0 and 4, giving 0xffffffee,
        // so the reflective path runs and the other four properties take their defaults.
        return if (mask0 == 0xffffffc0.toInt()) {
            OnlookerItemJson(
                    member, impressions, joined_days, isInvite!!, type!!, broadcast)
        } else {
            // These parameter types must mirror the synthetic defaults constructor: the six
            // properties, with primitive types for the non-null Boolean and Int, then the int mask
            // and the marker type.
            val localConstructor = constructorRef ?:
                    OnlookerItemJson::class.java.getDeclaredConstructor(MemberJson::class.java,
                            ArrayList::class.java, Long::class.javaObjectType, Boolean::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, BroadCastTopicItemJson::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            localConstructor.newInstance(member, impressions, joined_days, isInvite, type,
                    broadcast, mask0, null)
        }
    }

    /**
     * Nullable properties are passed to their adapters even when null, so whether those names
     * appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: OnlookerItemJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("member")
        nullableMemberJsonAdapter.toJson(writer, value_.member)
        writer.name("impressions")
        nullableArrayListOfStringAdapter.toJson(writer, value_.impressions)
        writer.name("joined_days")
        nullableLongAdapter.toJson(writer, value_.joined_days)
        writer.name("isInvite")
        booleanAdapter.toJson(writer, value_.isInvite)
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("broadcast")
        nullableBroadCastTopicItemJsonAdapter.toJson(writer, value_.broadcast)
        writer.endObject()
    }
}
