/*
 * Converts JSON objects to GroupInfoJson and back through Moshi, handing each value to a per-type
 * adapter that is built once in the constructor and shared between fields. fromJson matches keys
 * against options, rejects nulls and clears one bit of mask0 for each field it reads. When all
 * nine bits are cleared, it calls the primary constructor. Otherwise it uses the Kotlin synthetic
 * defaults constructor, found by reflection once and cached in constructorRef, and passes the mask
 * so that fields it did not read take their declared defaults. toJson always writes all nine
 * fields in one fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class GroupInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GroupInfoJson>() {
    /**
     * Each name's position is the index that selectName returns, so it must match the when branch
     * and the mask bit used for that field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("joined", "following",
            "manage_mids", "type", "max_user", "cur_user_cnt", "ticket", "enable_join", "group_role")

    /**
     * Shared by joined, following and enable_join.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "joined")

    /**
     * Elements use the boxed Long type because List is generic.
     */
    private val listOfLongAdapter: JsonAdapter<List<Long>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Long::class.javaObjectType), emptySet(), "manage_mids")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    /**
     * Shared by max_user, cur_user_cnt and ticket.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "max_user")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "group_role")

    @Volatile
    private var constructorRef: Constructor<GroupInfoJson>? = null

    /**
     * 35 is only the initial capacity of the builder.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("GroupInfoJson").append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): GroupInfoJson {
        // These starting values are only passed through; for any field whose mask bit stays set,
        // the defaults constructor substitutes the class's own default.
        var joined: Boolean? = false
        var following: Boolean? = false
        var manage_mids: List<Long>? = null
        var type: String? = null
        var max_user: Long? = 0L
        var cur_user_cnt: Long? = 0L
        var ticket: Long? = 0L
        var enable_join: Boolean? = false
        var group_role: Int? = 0
        // All bits set means no field has been read yet; bit n is cleared when the field at
        // options index n is decoded.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra JSON members
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails with an unexpectedNull error instead of falling back to a
                    // default, and a repeated key overwrites the earlier value.
                    joined = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("joined",
                            "joined", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    following = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("following",
                            "following", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    manage_mids = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("manage_mids",
                            "manage_mids", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    max_user = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max_user",
                            "max_user", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    cur_user_cnt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cur_user_cnt",
                            "cur_user_cnt", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    ticket = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ticket",
                            "ticket", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    enable_join = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enable_join", "enable_join", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    group_role = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("group_role", "group_role", reader)
                    mask0 = mask0 and 0x100.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFE00 is -1 with its low nine bits cleared, so this holds only when every field was
        // read. For example, JSON containing only joined and type leaves mask0 as 0xFFFFFFF6 and
        // takes the reflective path.
        if (mask0 == 0xFFFFFE00.toInt()) {
            // Every property was present, call the constructor directly
            return GroupInfoJson(
                    joined!!,
                    following!!,
                    manage_mids!!,
                    type!!,
                    max_user!!,
                    cur_user_cnt!!,
                    ticket!!,
                    enable_join!!,
                    group_role!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: GroupInfoJson::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, List::class.java, String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments mirror the looked-up signature: nine field values, the Int bitmask,
            // then null for the marker parameter.
            return localConstructor.newInstance(
                    joined,
                    following,
                    manage_mids,
                    type,
                    max_user,
                    cur_user_cnt,
                    ticket,
                    enable_join,
                    group_role,
                    mask0,
                    null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: GroupInfoJson?) {
        // A null value throws here, because this adapter writes only non-null objects.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Fields are written even when they equal their defaults, in the same order as options.
        writer.beginObject()
        writer.name("joined")
        booleanAdapter.toJson(writer, value_.joined)

        writer.name("following")
        booleanAdapter.toJson(writer, value_.following)

        writer.name("manage_mids")
        listOfLongAdapter.toJson(writer, value_.manage_mids)

        writer.name("type")
        stringAdapter.toJson(writer, value_.type)

        writer.name("max_user")
        longAdapter.toJson(writer, value_.max_user)

        writer.name("cur_user_cnt")
        longAdapter.toJson(writer, value_.cur_user_cnt)

        writer.name("ticket")
        longAdapter.toJson(writer, value_.ticket)

        writer.name("enable_join")
        booleanAdapter.toJson(writer, value_.enable_join)

        writer.name("group_role")
        intAdapter.toJson(writer, value_.group_role)

        writer.endObject()
    }
}
