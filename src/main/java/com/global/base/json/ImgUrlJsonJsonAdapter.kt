/*
 * Reads and writes ImgUrlJson as a JSON object with six keys, handing each value to a nullable
 * adapter obtained from the Moshi instance. fromJson matches keys by their position in options and
 * records which keys were seen in a bitmask. When all six keys appear it calls the plain
 * constructor; otherwise it calls the defaults constructor with the mask. toJson writes the six
 * keys in the same fixed order and passes null values to the nullable adapters. The reflective
 * constructor is looked up once and cached in a volatile field that later calls share.
 */
package com.global.base.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImgUrlJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImgUrlJson>() {
    /**
     * The position of each name in this list is the case number that selectName returns in
     * fromJson, so reordering the list changes which variable receives each value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "url", "h", "w", "socializeStatus",
        "has_face"
    )

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet<Annotation>(),
        "id"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(), "url"
    )

    /**
     * This one Int adapter is shared by h, w and socializeStatus.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet<Annotation>(),
        "h"
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet<Annotation>(), "has_face"
    )

    override fun toString(): String {
        return StringBuilder(32).append("GeneratedJsonAdapter(").append("ImgUrlJson").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): ImgUrlJson? {
        reader.beginObject()
        var id: Long? = null
        var url: String? = null
        var h: Int? = null
        var w: Int? = null
        var socializeStatus: Int? = null
        var has_face: Boolean? = null
        // Each bit still set marks a property absent from the JSON, so its default is used.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    // Clearing bit 0 records that id was present; cases 1 to 5 clear bits 1 to 5
                    // in the same way for the other keys.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    h = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    w = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    socializeStatus = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    has_face = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with the low six bits cleared, which means every key appeared. If only
        // "url" arrives, mask0 ends as 0xfffffffd, so the else branch runs.
        if (mask0 == 0xffffffc0.toInt()) {
            return ImgUrlJson(id, url, h, w, socializeStatus, has_face)
        } else {
            // The defaults constructor takes the six values, the mask as an int and a marker; each
            // set bit makes it use that parameter's default instead of the null passed in.
            val localConstructor = this.constructorRef ?: ImgUrlJson::class.java.getDeclaredConstructor(
                Long::class.javaObjectType, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Boolean::class.javaObjectType, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER
            )!!.also {
                // Caching avoids repeating the reflective lookup; if two threads race, both only
                // look it up and store the same constructor.
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                id, url, h, w, socializeStatus, has_face, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ImgUrlJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("h")
        nullableIntAdapter.toJson(writer, value_.h)
        writer.name("w")
        nullableIntAdapter.toJson(writer, value_.w)
        writer.name("socializeStatus")
        nullableIntAdapter.toJson(writer, value_.socializeStatus)
        writer.name("has_face")
        nullableBooleanAdapter.toJson(writer, value_.has_face)
        writer.endObject()
    }

    @Volatile private var constructorRef: Constructor<ImgUrlJson>? = null
}
