/*
 * Converts LiveBroadCastBulletMesJson to and from a JSON object with msg, click_msg and members.
 * Both text fields share one nullable String adapter, and members goes through an adapter for an
 * ArrayList of MemberJson. fromJson clears one mask bit per recognised key. It builds the object
 * directly when all three keys were read, and otherwise through the reflective defaults
 * constructor cached in constructorRef. toJson emits the three names in options order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

class LiveBroadCastBulletMesJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveBroadCastBulletMesJson>() {
    /**
     * Indices 0, 1 and 2 returned by selectName follow this order and drive the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "click_msg", "members")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    private val nullableArrayListOfMemberJsonAdapter: JsonAdapter<ArrayList<MemberJson>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MemberJson::class.java),
            emptySet(), "members")

    /**
     * Looked up lazily on the first call that misses a key, then reused; the volatile write makes
     * it visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<LiveBroadCastBulletMesJson>? = null

    /**
     * 48 is 21 prefix characters plus the 26-character class name plus one parenthesis.
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("LiveBroadCastBulletMesJson").append(')') }

    override fun fromJson(reader: JsonReader): LiveBroadCastBulletMesJson {
        var msg: String? = null
        var click_msg: String? = null
        var members: ArrayList<MemberJson>? = null
        // Bit 0 stands for msg, bit 1 for click_msg and bit 2 for members; each starts set,
        // meaning "use the default".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    click_msg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // An explicit JSON null still clears bit 2, so null is passed to the
                    // constructor instead of the declared default.
                    members = nullableArrayListOfMemberJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0 to 2 are all clear. Example: if only members is present the mask
        // is 0xfffffffb, and the set bits 0 and 1 make the constructor fill msg and click_msg from
        // their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LiveBroadCastBulletMesJson(
                    msg = msg,
                    click_msg = click_msg,
                    members = members)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LiveBroadCastBulletMesJson> =
                    this.constructorRef ?:
                    LiveBroadCastBulletMesJson::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, ArrayList::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask goes in as an int argument after the three field values, followed by a null
            // marker that this constructor signature requires.
            return localConstructor.newInstance(
                    msg,
                    click_msg,
                    members,
                    mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveBroadCastBulletMesJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("click_msg")
        nullableStringAdapter.toJson(writer, value_.click_msg)
        writer.name("members")
        nullableArrayListOfMemberJsonAdapter.toJson(writer, value_.members)
        writer.endObject()
    }
}
