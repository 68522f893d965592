/*
 * Maps LiveGiftBannerJson to and from a JSON object with "cover" and "link", and one nullable
 * String adapter serves both. The data class has no defaults, so fromJson needs no mask and no
 * reflection: a missing key simply stays null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LiveGiftBannerJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LiveGiftBannerJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cover", "link")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::
            class.java, emptySet(), "cover")

    public override fun fromJson(reader: JsonReader): LiveGiftBannerJson {
        var cover: String? = null
        var link: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> cover = nullableStringAdapter.fromJson(reader)
                1 -> link = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This always uses the plain constructor; {"link":"x"} yields cover = null and link = "x".
        return LiveGiftBannerJson(
            cover = cover,
            link = link
        )
    }

    public override fun toJson(writer: JsonWriter, value_: LiveGiftBannerJson?) {
        // A null banner throws here; wrapping the adapter with nullSafe() writes JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.endObject()
    }

    /**
     * 40 = a 21-character prefix + an 18-character class name + the closing parenthesis.
     */
    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("LiveGiftBannerJson").append(')')
        }
    }
