/*
 * Moshi adapter for LiveBannerJson in which id is required and banner_index and banner_entry fall
 * back to constructor defaults when absent. fromJson fills local variables key by key, clears mask
 * bits 6 and 7 when those two keys appear, and picks the direct constructor or the cached
 * synthetic defaults constructor from the final mask. toJson writes all eight keys in a fixed
 * order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveBannerJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LiveBannerJson>() {
    /**
     * The position of each name is the index matched in fromJson's when, so the two must stay
     * aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "cover", "cover_v2", "frame",
        "link", "webview", "banner_index", "banner_entry")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "cover")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "banner_index")

    @Volatile
    private var constructorRef: Constructor<LiveBannerJson>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LiveBannerJson").append(')')
    }

    override fun fromJson(reader: JsonReader): LiveBannerJson {
        var id: Int? = null
        var cover: String? = null
        var cover_v2: String? = null
        var frame: String? = null
        var link: String? = null
        var webview: String? = null
        var banner_index: Int? = null
        var banner_entry: String? = null
        // Only bits 6 and 7 are ever cleared; all other bits stay set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, and for a duplicated key the last value wins.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null id throws here, while an absent id is caught later by
                // missingProperty.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> cover = nullableStringAdapter.fromJson(reader)
                2 -> cover_v2 = nullableStringAdapter.fromJson(reader)
                3 -> frame = nullableStringAdapter.fromJson(reader)
                4 -> link = nullableStringAdapter.fromJson(reader)
                5 -> webview = nullableStringAdapter.fromJson(reader)
                6 -> {
                    // Reading the key clears the bit even when the value is null, so
                    // {"id":3,"banner_index":null} keeps null instead of the default 0.
                    banner_index = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    banner_entry = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff3f means both defaulted keys were present; for example,
        // {"id":3,"banner_index":null} gives 0xffffffbf, which takes the else branch, keeps null
        // for banner_index and defaults banner_entry.
        if (mask0 == 0xffffff3f.toInt()) {
            return LiveBannerJson(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                cover = cover,
                cover_v2 = cover_v2,
                frame = frame,
                link = link,
                webview = webview,
                banner_index = banner_index,
                banner_entry = banner_entry
            )
        } else {
            val localConstructor: Constructor<LiveBannerJson> = this.constructorRef ?:
            LiveBannerJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaObjectType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The id check runs before construction in this branch too, and the trailing null
            // fills the constructor's marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                cover,
                cover_v2,
                frame,
                link,
                webview,
                banner_index,
                banner_entry,
                mask0,
                null
            )
        }
    }

    /**
     * A null value must be handled by nullSafe(), and non-null values are written with all eight
     * names.
     */
    override fun toJson(writer: JsonWriter, value_: LiveBannerJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)

        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)

        writer.name("cover_v2")
        nullableStringAdapter.toJson(writer, value_.cover_v2)

        writer.name("frame")
        nullableStringAdapter.toJson(writer, value_.frame)

        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)

        writer.name("webview")
        nullableStringAdapter.toJson(writer, value_.webview)

        writer.name("banner_index")
        nullableIntAdapter.toJson(writer, value_.banner_index)

        writer.name("banner_entry")
        nullableStringAdapter.toJson(writer, value_.banner_entry)

        writer.endObject()
    }
}
