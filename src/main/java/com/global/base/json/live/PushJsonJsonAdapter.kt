/*
 * Converts PushJson to and from a JSON object with keys msg, member and url using Moshi. fromJson
 * matches each key by its index in options and records in a bitmask which keys appeared. If every
 * key appeared, the plain constructor runs; otherwise a reflected defaults constructor fills in
 * the missing properties.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class PushJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PushJson>() {
    /**
     * Indices 0, 1 and 2 here match the when branches in fromJson, so the order must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "member", "url")

    /**
     * Shared by msg and url, both nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
        moshi.adapter(MemberJson::class.java, emptySet(), "member")

    @Volatile
    private var constructorRef: Constructor<PushJson>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("PushJson").append(')')
    }

    override fun fromJson(reader: JsonReader): PushJson {
        var msg: String? = null
        var member: MemberJson? = null
        var url: String? = null
        // Each property read clears its bit; bits still set mark properties that take their default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    member = nullableMemberJsonAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                -1 -> {
                    // selectName returns -1 for keys not in options, so an unknown key and its
                    // value are both skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0, 1 and 2 of -1 leaves -8, which means all three keys were present. If
        // only msg was read, mask is -2, and bits 1 and 2 make member and url take their defaults.
        if (mask == -8) {
            return PushJson(msg, member, url)
        } else {
            val localConstructor: Constructor<PushJson> = this.constructorRef ?: run {
                PushJson::class.java.getDeclaredConstructor(
                    String::class.java,
                    MemberJson::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            }
            // The trailing null fills the constructor marker parameter.
            return localConstructor.newInstance(msg, member, url, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PushJson?) {
        // A null value throws here, so nullable values need the nullSafe wrapper.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_!!.msg)
        writer.name("member")
        nullableMemberJsonAdapter.toJson(writer, value_.member)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }

}
