/*
 * Converts RoomMic to and from JSON with Moshi. fromJson matches each key against a fixed options
 * table and decodes its value through one of five shared nullable adapters. It also tracks, in a
 * bit mask, which of the two defaulted properties were seen. When both appear it calls the RoomMic
 * constructor directly; otherwise it calls, by reflection, the constructor that fills in defaults,
 * and caches that constructor in constructorRef.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomMicJsonAdapter(moshi: Moshi) : JsonAdapter<RoomMic>() {

    /**
     * The order of this list fixes the indices that selectName returns, so the cases 0 to 8 in
     * fromJson must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mic_list",
        "special_mic_list",
        "mic_apply_cnt",
        "max_mic_cnt",
        "anchor_mic",
        "boss_mic",
        "scoreboard",
        "is_block_birthday_mic",
        "unsupported_mic_list")

    /**
     * One list adapter serves all three MicJson list properties, and the Int and MicJson adapters
     * each serve two properties; the name passed is only the first property that uses each.
     */
    private val nullableArrayListOfMicJsonAdapter:
            JsonAdapter<ArrayList<MicJson>?> = moshi.adapter(
        Types.newParameterizedType(ArrayList::class.java, MicJson::class.java),
        emptySet(), "mic_list")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "mic_apply_cnt")

    private val nullableMicJsonAdapter: JsonAdapter<MicJson?> = moshi.adapter(MicJson::class.java,
        emptySet(), "anchor_mic")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "scoreboard")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "is_block_birthday_mic")

    /**
     * Set on the first decode that lacks a defaulted key; concurrent first calls may each look the
     * constructor up, which only repeats the same work.
     */
    @Volatile
    private var constructorRef: Constructor<RoomMic>? = null

    /**
     * Capacity 29 is the exact result length: 21 chars for the prefix, 7 for RoomMic and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("RoomMic").append(')')
    }

    /**
     * A missing key leaves its local null, and a repeated key overwrites the earlier value, so the
     * last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): RoomMic {
        var mic_list: ArrayList<MicJson>? = null
        var special_mic_list: ArrayList<MicJson>? = null
        var mic_apply_cnt: Int? = null
        var max_mic_cnt: Int? = null
        var anchor_mic: MicJson? = null
        var boss_mic: MicJson? = null
        var scoreboard: Long? = null
        var is_block_birthday_mic: Boolean? = null
        var unsupported_mic_list: ArrayList<MicJson>? = null
        // Starts with every bit set; bit 7 stands for is_block_birthday_mic and bit 8 for
        // unsupported_mic_list, their constructor parameter positions, and a set bit means use the
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> mic_list = nullableArrayListOfMicJsonAdapter.fromJson(reader)
                1 -> special_mic_list = nullableArrayListOfMicJsonAdapter.fromJson(reader)
                2 -> mic_apply_cnt = nullableIntAdapter.fromJson(reader)
                3 -> max_mic_cnt = nullableIntAdapter.fromJson(reader)
                4 -> anchor_mic = nullableMicJsonAdapter.fromJson(reader)
                5 -> boss_mic = nullableMicJsonAdapter.fromJson(reader)
                6 -> scoreboard = nullableLongAdapter.fromJson(reader)
                // The bit is cleared whenever the key appears, even with a JSON null, so an
                // explicit value replaces the default.
                7 -> {
                    is_block_birthday_mic = nullableBooleanAdapter.fromJson(reader)
                    // $mask = $mask and 0x80.inv()
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    unsupported_mic_list = nullableArrayListOfMicJsonAdapter.fromJson(reader)
                    // $mask = $mask and 0x100.inv()
                    mask0 = mask0 and 0x100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All fields with defaults were present: call the primary constructor directly
        return if (mask0 == 0xfffffe7f.toInt()) {
            RoomMic(
                mic_list = mic_list,
                special_mic_list = special_mic_list,
                mic_apply_cnt = mic_apply_cnt,
                max_mic_cnt = max_mic_cnt,
                anchor_mic = anchor_mic,
                boss_mic = boss_mic,
                scoreboard = scoreboard,
                is_block_birthday_mic = is_block_birthday_mic,
                unsupported_mic_list = unsupported_mic_list
            )
        } else {
            // The lookup takes the nine property types, an Int for the mask and Moshi's
            // constructor marker class.
            val localConstructor: Constructor<RoomMic> = this.constructorRef ?:
                RoomMic::class.java.getDeclaredConstructor(ArrayList::class.java,
                    ArrayList::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    MicJson::class.java, MicJson::class.java, Long::class.javaObjectType,
                    Boolean::class.javaObjectType, ArrayList::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // A still-set bit, such as bit 8 when unsupported_mic_list was absent, makes RoomMic
            // apply that default; the trailing null fills the marker slot.
            localConstructor.newInstance(
                mic_list,
                special_mic_list,
                mic_apply_cnt,
                max_mic_cnt,
                anchor_mic,
                boss_mic,
                scoreboard,
                is_block_birthday_mic,
                unsupported_mic_list,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RoomMic?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine names are written in declaration order; Moshi's JsonWriter drops a name whose
        // value is null unless serializeNulls is on.
        writer.beginObject()
        writer.name("mic_list")
        nullableArrayListOfMicJsonAdapter.toJson(writer, value_.mic_list)
        writer.name("special_mic_list")
        nullableArrayListOfMicJsonAdapter.toJson(writer, value_.special_mic_list)
        writer.name("mic_apply_cnt")
        nullableIntAdapter.toJson(writer, value_.mic_apply_cnt)
        writer.name("max_mic_cnt")
        nullableIntAdapter.toJson(writer, value_.max_mic_cnt)
        writer.name("anchor_mic")
        nullableMicJsonAdapter.toJson(writer, value_.anchor_mic)
        writer.name("boss_mic")
        nullableMicJsonAdapter.toJson(writer, value_.boss_mic)
        writer.name("scoreboard")
        nullableLongAdapter.toJson(writer, value_.scoreboard)
        writer.name("is_block_birthday_mic")
        nullableBooleanAdapter.toJson(writer, value_.is_block_birthday_mic)
        writer.name("unsupported_mic_list")
        nullableArrayListOfMicJsonAdapter.toJson(writer, value_.unsupported_mic_list)
        writer.endObject()
    }
}
