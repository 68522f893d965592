/*
 * Converts LiveEmojiAndTextProfileJson to and from a JSON object keyed "emoji_fre" and "text_fre",
 * using one nullable Int adapter for both values. fromJson clears one mask bit for each key it
 * reads. It calls the reflective default-argument constructor, cached in constructorRef, only when
 * a key is missing. toJson writes both keys in a fixed order and rejects a null value.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveEmojiAndTextProfileJsonJsonAdapter(moshi: Moshi) :
        JsonAdapter<LiveEmojiAndTextProfileJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("emoji_fre", "text_fre")

    /**
     * Both properties share this adapter because both are Int?.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::
            class.javaObjectType, emptySet(), "emoji_fre")

    @Volatile
    private var constructorRef: Constructor<LiveEmojiAndTextProfileJson>? = null

    public override fun fromJson(reader: JsonReader): LiveEmojiAndTextProfileJson {
        var emoji_fre: Int? = null
        var text_fre: Int? = null
        // One bit per property, cleared when the property is present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    emoji_fre = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    text_fre = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    // An unknown key is skipped by name and then by value, which leaves the reader
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Take {"text_fre":3}: it leaves the mask at 0xfffffffd. Bit 0 is still set, so emoji_fre
        // takes its default, which is null, and the result equals a direct call with null.
        if (mask0 == 0xfffffffc.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return LiveEmojiAndTextProfileJson(
                emoji_fre,
                text_fre
                )
            } else {
            // Missing properties fall back to their defaults via the synthetic constructor
            val constructorToUse: Constructor<LiveEmojiAndTextProfileJson> =
                this.constructorRef
                        ?: LiveEmojiAndTextProfileJson::class.java.getDeclaredConstructor(
                        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // mask0 passes the set bits for the missing properties, and the trailing null fills
            // the marker parameter.
            return constructorToUse.newInstance(
                emoji_fre,
                text_fre,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: LiveEmojiAndTextProfileJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("emoji_fre")
        nullableIntAdapter.toJson(writer, value_.emoji_fre)
        writer.name("text_fre")
        nullableIntAdapter.toJson(writer, value_.text_fre)
        writer.endObject()
    }

    /**
     * A capacity of 49 is the exact length: 21 for the prefix, 27 for the class name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("LiveEmojiAndTextProfileJson").append(')')
        }
    }
