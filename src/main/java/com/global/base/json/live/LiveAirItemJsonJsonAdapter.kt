/*
 * Converts between JSON objects and LiveAirItemJson. fromJson reads the five known keys in any
 * order, skips unknown ones, and clears a bit in a mask for each key it finds. If all five were
 * found it calls the primary constructor; otherwise it calls the Kotlin defaults constructor,
 * looked up by reflection once and cached, so absent fields get the class's declared defaults.
 * toJson writes all five keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveAirItemJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<LiveAirItemJson>() {

    /**
     * The position of each key in this list is the index that selectName returns, and the when
     * branches in fromJson match on that index.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("level", "title", "msg", "icon", "jump_url")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "level")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    @Volatile
    private var constructorRef: Constructor<LiveAirItemJson>? = null

    override fun toString(): String {
        return StringBuilder(37).append("GeneratedJsonAdapter(").append("LiveAirItemJson")
            .append(')').toString()
    }

    override fun fromJson(reader: JsonReader): LiveAirItemJson {
        var level: Int? = null
        var title: String? = null
        var msg: String? = null
        var icon: String? = null
        var jump_url: String? = null
        reader.beginObject()
        // Starts with all bits set, and reading a key clears its bit, from bit 0 for level through
        // bit 4 for jump_url, so a set bit marks an absent field. A key given as an explicit JSON
        // null still clears its bit.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values instead of failing the
                    // read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffffeUL.toInt()
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffffdUL.toInt()
                }
                2 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffffbUL.toInt()
                }
                3 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffff7UL.toInt()
                }
                4 -> {
                    jump_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffffffffffefUL.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing all five bits leaves 0xffffffe0, which is -32. For example, a body with only
        // level and title gives -1 & -2 & -3 = -4, so the else branch runs with bits 2 to 4 still
        // set.
        if (mask0 == 0xffffffffffffffe0UL.toInt()) {
            return LiveAirItemJson(
                level = level,
                title = title,
                msg = msg,
                icon = icon,
                jump_url = jump_url
            )
        } else {
            val localConstructor: Constructor<LiveAirItemJson> = this.constructorRef
                ?: LiveAirItemJson::class.java.getDeclaredConstructor(
                    Integer::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Integer::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The mask tells the defaults constructor which arguments to replace with their
            // declared defaults, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                level,
                title,
                msg,
                icon,
                jump_url,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveAirItemJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        // Unless the writer has serializeNulls turned on, Moshi drops a null value together with
        // its name.
        nullableIntAdapter.toJson(writer, value_.level)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("jump_url")
        nullableStringAdapter.toJson(writer, value_.jump_url)
        writer.endObject()
    }
}
