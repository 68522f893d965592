/*
 * Converts NewUserMsgJson to and from a JSON object through Moshi. fromJson hands each known key's
 * value to a per-type delegate adapter and records in a bitmask which keys appeared. It then
 * builds the object directly, or through a reflective constructor that fills missing keys with
 * their declared defaults. toJson writes all four keys through the same delegates, which are
 * created once per adapter and reused.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class NewUserMsgJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NewUserMsgJson>() {
    /**
     * The position of each name here is the case number selectName returns in fromJson, so this
     * order must match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mid", "anchor_mid", "member", "to_mid_msg")

    /**
     * One Long adapter serves both mid and anchor_mid; the last argument only names the property
     * in error messages.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "mid")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> = moshi.adapter(MemberJson::class.java, emptySet(), "member")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "to_mid_msg")

    /**
     * Caches the default-filling constructor after its first lookup, so later parses skip the
     * reflective search.
     */
    @Volatile
    private var constructorRef: Constructor<NewUserMsgJson>? = null

    override fun toString(): String {
        return  "GeneratedJsonAdapter(NewUserMsgJson)".toString()
    }


    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): NewUserMsgJson {
        reader.beginObject()
        var mid: Long? = null
        var anchor_mid: Long? = null
        var member: MemberJson? = null
        var to_mid_msg: String? = null
        // All bits start set and each key that is read clears its own bit; a bit still set later
        // tells the constructor to use that parameter's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    /*

Unknown name, skip it. */
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    mid = nullableLongAdapter.fromJson(reader)

                    // The bit is cleared even when the JSON value is null, so an explicit null is
                    // passed through as null rather than replaced by the default.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    anchor_mid = nullableLongAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    member = nullableMemberJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    to_mid_msg = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means all four low bits were cleared, so every key was present and the plain
        // constructor is enough.
        if (mask0 == 0xfffffff0.toInt()) {
            return NewUserMsgJson(
                    mid = mid,
                    anchor_mid = anchor_mid,
                    member = member,
                    to_mid_msg = to_mid_msg
            )
        } else {
            // Example: an object holding only mid and member leaves mask0 at 0xfffffffa, because
            // bits 1 and 3 stay set, so anchor_mid and to_mid_msg take their default of null.
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameter list is the four properties followed by the Int mask and the
                // marker type that Kotlin adds for default arguments.
                localConstructor = NewUserMsgJson::class.java.getDeclaredConstructor(
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        MemberJson::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // The trailing null fills the marker parameter.
            return localConstructor!!.newInstance(mid,anchor_mid, member, to_mid_msg, mask0, null)
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: NewUserMsgJson?) {
        // A null object is rejected here, so callers that may pass null have to wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including those whose property is null, which are handed to the
        // delegate as null.
        writer.beginObject()
        writer.name("mid")
        nullableLongAdapter.toJson(writer, value_.mid)
        writer.name("anchor_mid")
        nullableLongAdapter.toJson(writer, value_.anchor_mid)
        writer.name("member")
        nullableMemberJsonAdapter.toJson(writer, value_.member)
        writer.name("to_mid_msg")
        nullableStringAdapter.toJson(writer, value_.to_mid_msg)
        writer.endObject()
    }
}
