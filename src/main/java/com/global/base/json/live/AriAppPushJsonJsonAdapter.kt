/*
 * Converts AriAppPushJson, a five-field object of four strings and a room id, to and from JSON
 * with Moshi. The four string keys share one nullable-string adapter, and room_id uses a boxed
 * Long adapter. fromJson records in a bit mask which keys appeared and uses it to choose between
 * the primary constructor and the reflective defaults constructor, which is cached after its first
 * lookup. toJson writes all five names in declaration order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Generated code
 */
class AriAppPushJsonJsonAdapter(moshi: Moshi) : JsonAdapter<AriAppPushJson>() {

    /**
     * The position of each name here is the index selectName returns, so the cases below and the
     * mask bits follow this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "avatar", "msg", "bg_cover", "room_id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "room_id")

    @Volatile
    private var constructorRef: Constructor<AriAppPushJson>? = null

    override fun toString(): String {
        // 36 is 21 prefix characters plus 14 for the class name plus 1.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("AriAppPushJson").append(')')
        }
    }

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): AriAppPushJson {
        var name: String? = null
        var avatar: String? = null
        var msg: String? = null
        var bg_cover: String? = null
        var room_id: Long? = null

        // Bit i stands for the key at index i in options, and a set bit means that key was absent;
        // a key given as JSON null still clears its bit, so it becomes null rather than the
        // default.
        var _mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 1.inv()
                }

                1 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 2.inv()
                }

                2 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 4.inv()
                }

                3 -> {
                    bg_cover = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 8.inv()
                }

                4 -> {
                    room_id = nullableLongAdapter.fromJson(reader)
                    _mask = _mask and 0x10.inv()
                }

                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared. For example, {"name":"a","room_id":5}
        // leaves 0xffffffee, so avatar, msg and bg_cover take their defaults.
        if (_mask == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AriAppPushJson(name, avatar, msg, bg_cover, room_id)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AriAppPushJson> =
                this.constructorRef ?: AriAppPushJson::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also {
                        this.constructorRef = it
                    }
            return localConstructor.newInstance(
                name,
                avatar,
                msg,
                bg_cover,
                room_id,
                _mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AriAppPushJson?) {
        // A null value is rejected here; wrapping this adapter with nullSafe() makes it write JSON
        // null instead.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("bg_cover")
        nullableStringAdapter.toJson(writer, value_.bg_cover)
        writer.name("room_id")
        // A null room_id is passed on as null, and whether its name then appears depends on the
        // writer's serializeNulls setting.
        nullableLongAdapter.toJson(writer, value_.room_id)
        writer.endObject()
    }
}
