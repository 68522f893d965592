/*
 * Converts PkRoomInfoItem to and from JSON objects with Moshi, mapping eight snake_case keys to
 * constructor arguments. Each value goes through a child adapter that is built once from the Moshi
 * instance. fromJson accepts the keys in any order and records in a bit mask which ones appeared.
 * It then calls the plain constructor, or, when some key was absent, a cached reflective
 * constructor that applies the class defaults. toJson always writes all eight keys in one fixed
 * order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkRoomInfoItemJsonAdapter(moshi: Moshi) : JsonAdapter<PkRoomInfoItem>() {

    /**
     * Set on the first read that lacks a key and reused after that; volatile so other threads see
     * the stored value, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PkRoomInfoItem>? = null

    /**
     * selectName returns indices in this list's order, so entry n must match branch n in fromJson
     * and bit 1 shl n of the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("room_id",
        "color",
        "score",
        "room_owner",
        "rank",
        "pk_level",
        "pk_frame_url",
        "medical_buff_count_down")

    /**
     * Shared by room_id, score and medical_buff_count_down, since all three are nullable Long
     * values.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "room_id")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "color")

    private val nullablePkRoomMemberJsonAdapter: JsonAdapter<PkRoomMemberJson?> =
        moshi.adapter<PkRoomMemberJson?>(PkRoomMemberJson::class.java, emptySet(), "room_owner")

    private val nullableListOfPkRoomMemberJsonAdapter: JsonAdapter<List<PkRoomMemberJson?>?> =
        moshi.adapter<List<PkRoomMemberJson?>?>(Types.newParameterizedType(List::class.java,
            PkRoomMemberJson::class.java),
            emptySet(),
            "rank")

    private val nullablePkRoomLevelInfoAdapter: JsonAdapter<PkRoomLevelInfo?> =
        moshi.adapter<PkRoomLevelInfo?>(PkRoomLevelInfo::class.java, emptySet(), "pk_level")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "pk_frame_url")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PkRoomInfoItem").append(')')
    }

    override fun fromJson(reader: JsonReader): PkRoomInfoItem {
        var room_id: Long? = null
        var color: Int? = null
        var score: Long? = null
        var room_owner: PkRoomMemberJson? = null
        var rank: List<PkRoomMemberJson?>? = null
        var pk_level: PkRoomLevelInfo? = null
        var pk_frame_url: String? = null
        var medical_buff_count_down: Long? = null
        // Starts with every bit set and each key read clears its own bit, so any bit still set in
        // the low eight marks a key that was absent and whose default must apply.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    room_id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x001.inv()
                }
                1 -> {
                    color = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x002.inv()
                }
                2 -> {
                    score = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x004.inv()
                }
                3 -> {
                    room_owner = nullablePkRoomMemberJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x008.inv()
                }
                4 -> {
                    rank = nullableListOfPkRoomMemberJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x010.inv()
                }
                5 -> {
                    pk_level = nullablePkRoomLevelInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x020.inv()
                }
                6 -> {
                    pk_frame_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x040.inv()
                }
                7 -> {
                    medical_buff_count_down = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x080.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -0x100 has every bit set except the low eight, so it means all eight keys were read.
        // Example: if only room_id and color appear, the mask goes -1 to -2 to -4, which is not
        // -0x100, so the reflective path runs with bits 2 to 7 set.
        return if (mask0 == -0x100) {
            // The cast only relabels the list type and does not check its elements.
            @Suppress("UNCHECKED_CAST") PkRoomInfoItem(room_id = room_id,
                color = color,
                score = score,
                room_owner = room_owner,
                rank = rank as List<PkRoomMemberJson>?,
                pk_level = pk_level,
                pk_frame_url = pk_frame_url,
                medical_buff_count_down = medical_buff_count_down)
        } else {
            // Looks up the constructor that takes the eight properties, then an Int mask, then a
            // marker parameter; every set mask bit tells it to use that property's default instead
            // of the passed value.
            val localConstructor: Constructor<PkRoomInfoItem> = this.constructorRef ?: PkRoomInfoItem::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                Int::class.javaObjectType,
                Long::class.javaObjectType,
                PkRoomMemberJson::class.java,
                List::class.java,
                PkRoomLevelInfo::class.java,
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker slot, and mask0 tells the constructor which of
            // the preceding arguments to ignore.
            localConstructor.newInstance(room_id,
                color,
                score,
                room_owner,
                rank,
                pk_level,
                pk_frame_url,
                medical_buff_count_down,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PkRoomInfoItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its property is null; the writer's null-serialization
        // setting decides whether a null pair is emitted or dropped.
        writer.beginObject()
        writer.name("room_id")
        nullableLongAdapter.toJson(writer, value_.room_id)
        writer.name("color")
        nullableIntAdapter.toJson(writer, value_.color)
        writer.name("score")
        nullableLongAdapter.toJson(writer, value_.score)
        writer.name("room_owner")
        nullablePkRoomMemberJsonAdapter.toJson(writer, value_.room_owner)
        writer.name("rank")
        nullableListOfPkRoomMemberJsonAdapter.toJson(writer, value_.rank)
        writer.name("pk_level")
        nullablePkRoomLevelInfoAdapter.toJson(writer, value_.pk_level)
        writer.name("pk_frame_url")
        nullableStringAdapter.toJson(writer, value_.pk_frame_url)
        writer.name("medical_buff_count_down")
        nullableLongAdapter.toJson(writer, value_.medical_buff_count_down)
        writer.endObject()
    }
}
