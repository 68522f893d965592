/*
 * Reads and writes LiveBroadCastShowMesJson as a JSON object with action and content. fromJson
 * decodes action through a boxed Int adapter and content through a String adapter. For each key
 * read it clears a bit in a mask. It then picks the direct constructor or the reflective defaults
 * constructor, which is cached in constructorRef after the first lookup. toJson writes action then
 * content.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveBroadCastShowMesJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveBroadCastShowMesJson>() {
    /**
     * Index 0 is action and 1 is content; fromJson's branches match this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "content")

    /**
     * javaObjectType gives the boxed Integer adapter, which accepts null because action is Int?.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "action")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "content")

    @Volatile
    private var constructorRef: Constructor<LiveBroadCastShowMesJson>? = null

    /**
     * 46 equals the 21-character prefix, the 24-character class name and one parenthesis.
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("LiveBroadCastShowMesJson").append(')') }

    override fun fromJson(reader: JsonReader): LiveBroadCastShowMesJson {
        var action: Int? = null
        var content: String? = null
        // Bit 0 tracks action and bit 1 tracks content; both start set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both low bits clear give 0xfffffffc. Example: a body with only action leaves 0xfffffffe,
        // so bit 1 makes content take its default of null.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LiveBroadCastShowMesJson(
                    action = action,
                    content = content)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LiveBroadCastShowMesJson> =
                    this.constructorRef ?:
                    LiveBroadCastShowMesJson::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    action,
                    content,
                    mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveBroadCastShowMesJson?) {
        // Writing a null object throws; nullSafe must wrap this adapter for nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        nullableIntAdapter.toJson(writer, value_.action)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
