/*
 * Moshi adapter that converts LiveAvatarJson objects to and from JSON objects with eight known
 * keys. fromJson reads keys in any order into local variables, notes in a bit mask which defaulted
 * parameters were seen, and then calls the plain constructor when all of them were seen or the
 * synthetic defaults constructor otherwise. toJson writes the eight keys back in a fixed order
 * through the same child adapters built in the constructor.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveAvatarJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LiveAvatarJson>() {
    /**
     * The order of these names fixes the indexes that selectName returns, so this list and the
     * when branches 0 to 7 must be changed together or values land in the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "icon", "icon_v2",
        "expire_status", "et", "pag_url", "pag_info")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "expire_status")

    private val nullablePagDataJsonAdapter: JsonAdapter<PagDataJson?> =
        moshi.adapter(PagDataJson::class.java, emptySet(), "pag_info")

    @Volatile
    private var constructorRef: Constructor<LiveAvatarJson>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LiveAvatarJson").append(')')
    }

    override fun fromJson(reader: JsonReader): LiveAvatarJson {
        var id: Long? = null
        var name: String? = null
        var icon: String? = null
        var icon_v2: String? = null
        // These 0 starting values are placeholders, because the plain constructor is reached only
        // after both keys were actually read.
        var expire_status: Int? = 0
        var et: Int? = 0
        var pag_url: String? = null
        var pag_info: PagDataJson? = null
        // Bit i stands for constructor parameter i, and a set bit means the constructor should use
        // its default; starting from -1 marks every parameter as missing.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, and a repeated known key overwrites the earlier
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
                // id, name, icon and icon_v2 leave the mask unchanged, so a missing one is passed
                // as null.
                0 -> id = nullableLongAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> icon = nullableStringAdapter.fromJson(reader)
                3 -> icon_v2 = nullableStringAdapter.fromJson(reader)
                4 -> {
                    // A JSON null for expire_status or et throws, because intAdapter reads
                    // non-null ints, rather than falling back to a default.
                    expire_status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expire_status",
                        "expire_status", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    et = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("et", "et", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    pag_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    pag_info = nullablePagDataJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff0f means bits 4 to 7 are cleared; for example, input with only "et" gives
        // 0xffffffdf, so the else branch runs and expire_status, pag_url and pag_info take their
        // defaults.
        if (mask0 == 0xffffff0f.toInt()) {
            return LiveAvatarJson(
                id = id,
                name = name,
                icon = icon,
                icon_v2 = icon_v2,
                expire_status = expire_status!!,
                et = et!!,
                pag_url = pag_url,
                pag_info = pag_info
            )
        } else {
            val localConstructor: Constructor<LiveAvatarJson> = this.constructorRef ?:
            LiveAvatarJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java, PagDataJson::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // mask0 tells the synthetic constructor which arguments to replace with defaults, and
            // the trailing null fills its marker parameter.
            return localConstructor.newInstance(id, name, icon, icon_v2, expire_status, et,
                pag_url, pag_info, mask0, null)
        }
    }

    /**
     * Every call writes all eight names, and nullable fields go through their nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: LiveAvatarJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)

        writer.name("icon_v2")
        nullableStringAdapter.toJson(writer, value_.icon_v2)

        writer.name("expire_status")
        intAdapter.toJson(writer, value_.expire_status)

        writer.name("et")
        intAdapter.toJson(writer, value_.et)

        writer.name("pag_url")
        nullableStringAdapter.toJson(writer, value_.pag_url)

        writer.name("pag_info")
        nullablePagDataJsonAdapter.toJson(writer, value_.pag_info)

        writer.endObject()
    }
}
