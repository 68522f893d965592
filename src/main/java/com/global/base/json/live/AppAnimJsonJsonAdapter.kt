/*
 * Converts AppAnimJson to and from JSON objects with Moshi. fromJson reads both string keys in any
 * order through one shared nullable-string adapter, skips unknown keys, and uses a bit mask to
 * track which keys appeared. The mask then selects either the plain constructor or a cached
 * reflective constructor that supplies defaults for absent keys. toJson writes both names in a
 * fixed order.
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
class AppAnimJsonJsonAdapter(moshi: Moshi) : JsonAdapter<AppAnimJson>() {

    private val options: JsonReader.Options = JsonReader.Options.of("video_url", "audio_url")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "video_url")

    @Volatile
    private var constructorRef: Constructor<AppAnimJson>? = null

    override fun toString(): String {
        // 33 is the exact length: 21 for the prefix, 11 for the class name and 1 for the closing
        // parenthesis.
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("AppAnimJson").append(')')
        }
    }

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): AppAnimJson {
        var video_url: String? = null
        var audio_url: String? = null

        // All bits start set, and reading a key clears its bit, so a bit still set means the key
        // was absent and its default applies; a repeated key clears the same bit again and its
        // last value wins.
        var _mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    video_url = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 1.inv()
                }

                1 -> {
                    audio_url = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 2.inv()
                }

                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This matches only when both low bits are cleared; with only video_url present the mask
        // is 0xfffffffe, so the reflective path runs instead.
        if (_mask == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AppAnimJson(video_url, audio_url)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppAnimJson> =
                this.constructorRef ?: AppAnimJson::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also {
                        this.constructorRef = it
                    }
            return localConstructor.newInstance(
                video_url,
                audio_url,
                _mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppAnimJson?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("video_url")
        nullableStringAdapter.toJson(writer, value_.video_url)
        writer.name("audio_url")
        nullableStringAdapter.toJson(writer, value_.audio_url)
        writer.endObject()
    }
}
