/*
 * Converts ChatBdInfoJson to and from JSON with Moshi for one nullable Boolean key and three
 * nullable String keys. fromJson clears one mask bit per key it reads. It uses the primary
 * constructor when all four keys were read, and otherwise a cached defaults constructor that is
 * given the mask. toJson writes all four keys in a fixed order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatBdInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChatBdInfoJson>() {
    /**
     * selectName returns show as 0, link as 1, name as 2 and img as 3, and reading index i clears
     * bit 1 shl i.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("show", "link", "name", "img")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "show")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "link")

    @Volatile
    private var constructorRef: Constructor<ChatBdInfoJson>? = null

    /**
     * Capacity 36 matches 21 prefix characters, 14 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ChatBdInfoJson").append(')')
    }

    override fun fromJson(reader: JsonReader): ChatBdInfoJson {
        var show: Boolean? = null
        var link: String? = null
        var name: String? = null
        var img: String? = null
        // Clearing all four bits leaves -1 and not 0xF = -16; a key set to JSON null still counts
        // as read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Names outside options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> { show = this.nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> { link = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> { name = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> { img = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // All four fields present: use the primary constructor directly
        if (mask == -16) {
            @Suppress("UNCHECKED_CAST")
            return ChatBdInfoJson(
                    show,
                    link,
                    name,
                    img
                    ) 
        } else {
            // Cached after the first lookup. Bits left set select defaults: with only show and img
            // read, the mask is -1 and not 0x1 and not 0x8 = -10, so link and name take defaults.
            val localConstructor: Constructor<ChatBdInfoJson> = this.constructorRef ?:
                    ChatBdInfoJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    show,
                    link,
                    name,
                    img,
                    mask,
                    null
                    )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ChatBdInfoJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, null ones included, in the same order as options.
        writer.beginObject()
        writer.name("show")
        this.nullableBooleanAdapter.toJson(writer, value_.show)
        writer.name("link")
        this.nullableStringAdapter.toJson(writer, value_.link)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.name("img")
        this.nullableStringAdapter.toJson(writer, value_.img)
        writer.endObject()
    }
}
