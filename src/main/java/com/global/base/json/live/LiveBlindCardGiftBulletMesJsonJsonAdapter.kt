/*
 * Reads and writes LiveBlindCardGiftBulletMesJson as a JSON object with the keys scheme, list, msg
 * and background. fromJson matches each key to an index, decodes its value and records in a
 * bitmask which keys were seen. Once the object ends, the mask chooses between the plain
 * constructor and the Kotlin defaults constructor. That constructor is found by reflection once
 * and then kept in constructorRef. toJson writes the same four fields in the same order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveBlindCardGiftBulletMesJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveBlindCardGiftBulletMesJson>() {
    /**
     * selectName returns a key's index in this order, from 0 for scheme to 3 for background, or -1
     * for any other key, so the when branches below rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("scheme", "list", "msg",
            "background")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "scheme")

    private val nullableListOfLiveCardJsonAdapter: JsonAdapter<List<LiveCardJson>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, LiveCardJson::class.java),
            emptySet(), "list")

    /**
     * Set by the first fromJson call that takes the defaults path and reused by later calls; being
     * volatile, a value written by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<LiveBlindCardGiftBulletMesJson>? = null

    /**
     * Capacity 52 is the exact length: 21 characters of prefix, 30 of class name and 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("LiveBlindCardGiftBulletMesJson").append(')') }

    override fun fromJson(reader: JsonReader): LiveBlindCardGiftBulletMesJson {
        var scheme: String? = null
        var list: List<LiveCardJson>? = null
        var msg: String? = null
        var background: String? = null
        // Starts with every bit set; reading the key at index i clears bit i, and any bit still
        // set tells the defaults constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and its bit is already clear.
            when (reader.selectName(options)) {
                0 -> {
                    scheme = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    list = nullableListOfLiveCardJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    background = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clear low four bits mean every key appeared, even with a JSON null. Example: with only
        // scheme and msg present the mask is 0xfffffffa, so bits 1 and 3 stay set and list and
        // background get their default of null.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LiveBlindCardGiftBulletMesJson(
                    scheme = scheme,
                    list = list,
                    msg = msg,
                    background = background)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LiveBlindCardGiftBulletMesJson> =
                    this.constructorRef ?:
                    LiveBlindCardGiftBulletMesJson::class.java.getDeclaredConstructor(
                    String::class.java, List::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(
                    scheme,
                    list,
                    msg,
                    background,
                    mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveBlindCardGiftBulletMesJson?) {
        // A null object is rejected here, so nullable callers must go through nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("scheme")
        nullableStringAdapter.toJson(writer, value_.scheme)
        writer.name("list")
        nullableListOfLiveCardJsonAdapter.toJson(writer, value_.list)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("background")
        nullableStringAdapter.toJson(writer, value_.background)
        writer.endObject()
    }
}
