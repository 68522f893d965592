/*
 * Reads and writes LiveAirJson as a JSON object whose six keys each hold a nested item object, all
 * parsed and written through one LiveAirItemJson adapter. fromJson accepts keys in any order,
 * ignores unknown ones and tracks the keys it finds in a bit mask. It uses the primary constructor
 * when all six keys are present and a cached defaults constructor, found by reflection, otherwise.
 * toJson throws on a null value and otherwise writes each field under its own key.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveAirJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<LiveAirJson>() {

    /**
     * The position of each key in this list is the number selectName returns for it, and the when
     * branches below match on that number.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "open_forbid_follow", "open_failed_to_find",
            "homepage_background", "customized_push", "share", "img_dmk"
        )

    /**
     * A single delegate serves all six nested objects and is fetched from Moshi when this adapter
     * is built.
     */
    private val nullableLiveAirItemJsonAdapter:
            JsonAdapter<LiveAirItemJson?> =
        moshi.adapter(LiveAirItemJson::class.java, emptySet(), "open_forbid_follow")

    @Volatile
    private var constructorRef: Constructor<LiveAirJson>? = null

    override fun toString(): String {
        // Capacity 33 is the length of the result: 21 characters for the prefix, 11 for the class
        // name and 1 for the closing parenthesis.
        return StringBuilder(33).append("GeneratedJsonAdapter(").append("LiveAirJson")
            .append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): LiveAirJson {
        var open_forbid_follow: LiveAirItemJson? = null
        var open_failed_to_find: LiveAirItemJson? = null
        var homepage_background: LiveAirItemJson? = null
        var customized_push: LiveAirItemJson? = null
        var share: LiveAirItemJson? = null
        var img_dmk: LiveAirItemJson? = null
        reader.beginObject()
        // Bit n is cleared when the nth key in options is read, so any bits still set mark absent
        // keys for the defaults constructor.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader lined up on the next
                    // key.
                    reader.skipValue()
                }
                0 -> {
                    open_forbid_follow = nullableLiveAirItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffffeUL.toInt()
                }
                1 -> {
                    open_failed_to_find = nullableLiveAirItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffffdUL.toInt()
                }
                2 -> {
                    homepage_background = nullableLiveAirItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffffbUL.toInt()
                }
                3 -> {
                    customized_push = nullableLiveAirItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffffffffff7UL.toInt()
                }
                4 -> {
                    share = nullableLiveAirItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffffffffffefUL.toInt()
                }
                5 -> {
                    img_dmk = nullableLiveAirItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffffffffffdfUL.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing all six bits gives 0xffffffc0, which is -64. For example, a body holding only
        // share gives -1 & -17 = -17, so the reflective branch runs.
        if (mask0 == 0xffffffffffffffc0UL.toInt()) {
            return LiveAirJson(
                open_forbid_follow = open_forbid_follow,
                open_failed_to_find = open_failed_to_find,
                homepage_background = homepage_background,
                customized_push = customized_push,
                share = share,
                img_dmk = img_dmk
            )
        } else {
            // Every LiveAirJson default is null, so this branch yields the same field values as
            // the primary constructor and differs only in going through reflection. Its parameter
            // list is the six fields, then the int mask, then the marker type.
            val localConstructor: Constructor<LiveAirJson> = this.constructorRef
                ?: LiveAirJson::class.java.getDeclaredConstructor(
                    LiveAirItemJson::class.java,
                    LiveAirItemJson::class.java,
                    LiveAirItemJson::class.java,
                    LiveAirItemJson::class.java,
                    LiveAirItemJson::class.java,
                    LiveAirItemJson::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                open_forbid_follow,
                open_failed_to_find,
                homepage_background,
                customized_push,
                share,
                img_dmk,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveAirJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in declaration order, and null entries are left out unless the writer
        // serializes nulls.
        writer.name("open_forbid_follow")
        nullableLiveAirItemJsonAdapter.toJson(writer, value_.open_forbid_follow)
        writer.name("open_failed_to_find")
        nullableLiveAirItemJsonAdapter.toJson(writer, value_.open_failed_to_find)
        writer.name("homepage_background")
        nullableLiveAirItemJsonAdapter.toJson(writer, value_.homepage_background)
        writer.name("customized_push")
        nullableLiveAirItemJsonAdapter.toJson(writer, value_.customized_push)
        writer.name("share")
        nullableLiveAirItemJsonAdapter.toJson(writer, value_.share)
        writer.name("img_dmk")
        nullableLiveAirItemJsonAdapter.toJson(writer, value_.img_dmk)
        writer.endObject()
    }
}
