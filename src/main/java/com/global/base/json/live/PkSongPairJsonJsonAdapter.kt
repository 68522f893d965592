/*
 * Reads and writes PkSongPairJson as a JSON object with red_info, blue_info and status, passing
 * both info objects to the PkSongPairInfoJson adapter that Moshi supplies. fromJson records which
 * keys appeared in a three-bit mask. If all three appear it uses the plain constructor; otherwise
 * it uses the cached Kotlin defaults constructor so missing properties keep their defaults. toJson
 * always writes the three names in the same order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkSongPairJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PkSongPairJson>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "red_info",
        "blue_info",
        "status"
    )

    /**
     * Shared by red_info and blue_info, so both sides go through the same nested adapter.
     */
    private val nullablePkSongPairInfoJsonAdapter: JsonAdapter<PkSongPairInfoJson?> =
        moshi.adapter(PkSongPairInfoJson::class.java, emptySet(), "red_info")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "status")

    /**
     * Set on the first read that lacks a key and reused afterwards; volatile so other threads see
     * the cached value.
     */
    @Volatile
    private var constructorRef: Constructor<PkSongPairJson>? = null
    override fun toString(): String {
        // 36 is the 21-character prefix, the 14-character class name and the closing parenthesis.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("PkSongPairJson").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): PkSongPairJson? {
        var redInfo: PkSongPairInfoJson? = null
        var blueInfo: PkSongPairInfoJson? = null
        var status: Int? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    redInfo = nullablePkSongPairInfoJsonAdapter.fromJson(reader)
                    // -2, -3 and -5 clear bits 1, 2 and 4, in options order. A repeated key
                    // overwrites the earlier value, and an explicit null still counts as present.
                    mask0 = mask0 and -2
                }

                1 -> {
                    blueInfo = nullablePkSongPairInfoJsonAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }

                2 -> {
                    status = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
            }
        }
        reader.endObject()
        // -8 means all three bits were cleared. For {"red_info":{},"status":1}, bit 2 stays set
        // and the mask is -6, so the defaults constructor gives blue_info its default.
        return if (mask0 == -8)
            PkSongPairJson(
                red_info = redInfo,
                blue_info = blueInfo,
                status = status
            )
        else {
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // The parameters are the three property types, then the Int mask, then Kotlin's
                // default-constructor marker type.
                localConstructorRef = PkSongPairJson::class.java
                    .getDeclaredConstructor(
                        PkSongPairInfoJson::class.java,
                        PkSongPairInfoJson::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                this.constructorRef = localConstructorRef
            }
            localConstructorRef!!.newInstance(
                /* red_info = */ redInfo,
                /* blue_info = */ blueInfo,
                /* status = */ status,
                /* mask0 = */ mask0,
                /* constructor_marker = */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PkSongPairJson?): Unit {
        // A null value is refused here; wrapping the adapter with nullSafe() is what writes a JSON
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("red_info")
        nullablePkSongPairInfoJsonAdapter.toJson(writer, value_.red_info)
        writer.name("blue_info")
        nullablePkSongPairInfoJsonAdapter.toJson(writer, value_.blue_info)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
