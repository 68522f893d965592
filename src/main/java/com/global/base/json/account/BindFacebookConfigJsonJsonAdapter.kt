/*
 * Converts BindFacebookConfigJson to and from JSON with Moshi, mapping three nullable Boolean keys
 * and three nullable String keys to the matching properties. fromJson records each key it reads by
 * clearing one bit in an int mask. When all six keys were read it calls the primary constructor;
 * otherwise it calls a cached defaults constructor and passes the mask. toJson writes every
 * property back in a fixed key order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BindFacebookConfigJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BindFacebookConfigJson>() {
    /**
     * Key order sets the indexes selectName returns: enable is 0 through img at 5, and reading
     * index i clears bit 1 shl i in the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "enable1", "verify",
        "msg", "msg1", "img")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "enable")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Looked up on the first object that is missing a key, then reused; concurrent first calls may
     * each do the lookup and store their result.
     */
    @Volatile
    private var constructorRef: Constructor<BindFacebookConfigJson>? = null

    /**
     * Capacity 44 is the exact length of the result: 21 characters of prefix, 22 of class name and
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("BindFacebookConfigJson").append(')')
    }

    override fun fromJson(reader: JsonReader): BindFacebookConfigJson {
        var enable: Boolean? = null
        var enable1: Boolean? = null
        var verify: Boolean? = null
        var msg: String? = null
        var msg1: String? = null
        var img: String? = null
        // Starts with all bits set. A key that is read clears its bit even when its value is JSON
        // null, and a repeated key overwrites the earlier value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown names give -1; both the name and its value are skipped, so the loop
                    // resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> { enable = this.nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> { enable1 = this.nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> { verify = this.nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> { msg = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> { msg1 = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> { img = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // All six fields present: use the primary constructor directly
        if (mask == -64) {
            @Suppress("UNCHECKED_CAST")
            return BindFacebookConfigJson(
                    enable,
                    enable1,
                    verify,
                    msg,
                    msg1,
                    img
                    ) 
        } else {
            // Kotlin's synthetic defaults constructor takes the six values, the mask and a marker,
            // and a set bit makes that parameter use its default. Example: reading only enable and
            // msg gives -1 and not 0x1 and not 0x8 = -10, so enable1, verify, msg1 and img take
            // defaults.
            val localConstructor: Constructor<BindFacebookConfigJson> = this.constructorRef ?:
                    BindFacebookConfigJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    enable,
                    enable1,
                    verify,
                    msg,
                    msg1,
                    img,
                    mask,
                    null
                    )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BindFacebookConfigJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        // Null properties go to the nullable adapter, which writes JSON null or, when the writer
        // does not serialize nulls, drops the key.
        this.nullableBooleanAdapter.toJson(writer, value_.enable)
        writer.name("enable1")
        this.nullableBooleanAdapter.toJson(writer, value_.enable1)
        writer.name("verify")
        this.nullableBooleanAdapter.toJson(writer, value_.verify)
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("msg1")
        this.nullableStringAdapter.toJson(writer, value_.msg1)
        writer.name("img")
        this.nullableStringAdapter.toJson(writer, value_.img)
        writer.endObject()
    }
}
