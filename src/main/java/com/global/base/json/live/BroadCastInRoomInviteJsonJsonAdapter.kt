/*
 * Converts BroadCastInRoomInviteJson to and from JSON with Moshi, using one JsonAdapter per
 * property type, each resolved once from the Moshi instance given to the constructor. fromJson
 * matches each key by its index in options and reads the value with the matching adapter. It also
 * clears one bit of a mask for every key it sees. After the object ends, the mask decides between
 * the plain constructor and a reflected defaults constructor cached in constructorRef, while
 * toJson writes all seven keys in one fixed order.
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

class BroadCastInRoomInviteJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BroadCastInRoomInviteJson>() {

    /**
     * The index order here is what selectName returns, and the when branches and mask bits in
     * fromJson depend on it; reordering these names without the branches would route values to the
     * wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("member", "impressions", "title",
            "bg_img", "room_id", "joined_days", "friend_from")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> = moshi.adapter(MemberJson::class.java,
            emptySet(), "member")

    private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
            emptySet(), "impressions")

    /**
     * Shared by title, bg_img and friend_from, since all three are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    /**
     * javaObjectType asks for the boxed Long so a JSON null can be read as null; the Int adapter
     * below does the same.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "room_id")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "joined_days")

    /**
     * Filled on the first use of the defaults constructor; volatile lets other threads see the
     * stored value, and a race only repeats the lookup of the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<BroadCastInRoomInviteJson>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("BroadCastInRoomInviteJson").append(')')
    }

    override fun fromJson(reader: JsonReader): BroadCastInRoomInviteJson {
        var member: MemberJson? = null
        var impressions: ArrayList<String>? = null
        var title: String? = null
        var bg_img: String? = null
        var room_id: Long? = null
        var joined_days: Int? = null
        var friend_from: String? = null
        // Bit n stays set while the n-th key in options is unseen; a key present with JSON null
        // still clears its bit, so that null overrides the class default, and a repeated key
        // overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    member = nullableMemberJsonAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    impressions = nullableArrayListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    bg_img = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
                4 -> {
                    room_id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and -17
                }
                5 -> {
                    joined_days = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -33
                }
                6 -> {
                    friend_from = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -65
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -128 has the low seven bits clear, meaning all seven keys appeared; for example, with
        // only member and title present, mask0 is -1 and -2 and -5, which is -6, so the reflective
        // branch runs.
        if (mask0 == -128) {
            // All parameters with defaults are set, invoke the constructor directly
            return BroadCastInRoomInviteJson(
                    member = member,
                    impressions = impressions,
                    title = title,
                    bg_img = bg_img,
                    room_id = room_id,
                    joined_days = joined_days,
                    friend_from = friend_from
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BroadCastInRoomInviteJson> =
                constructorRef ?: BroadCastInRoomInviteJson::class.java.getDeclaredConstructor(
                        MemberJson::class.java,
                        ArrayList::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        Int::class.javaObjectType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            // The mask tells the synthetic constructor which parameters to replace with their
            // declared defaults, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    member,
                    impressions,
                    title,
                    bg_img,
                    room_id,
                    joined_days,
                    friend_from,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BroadCastInRoomInviteJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is passed to its adapter, including null ones; the writer's
        // serializeNulls setting decides whether a null pair reaches the output.
        writer.beginObject()
        writer.name("member")
        nullableMemberJsonAdapter.toJson(writer, value_.member)
        writer.name("impressions")
        nullableArrayListOfStringAdapter.toJson(writer, value_.impressions)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("bg_img")
        nullableStringAdapter.toJson(writer, value_.bg_img)
        writer.name("room_id")
        nullableLongAdapter.toJson(writer, value_.room_id)
        writer.name("joined_days")
        nullableIntAdapter.toJson(writer, value_.joined_days)
        writer.name("friend_from")
        nullableStringAdapter.toJson(writer, value_.friend_from)
        writer.endObject()
    }
}
