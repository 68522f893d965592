/*
 * Converts OnlookersListJson to and from JSON through Moshi, using the same mask scheme as the
 * item adapter. Each defaulted property that is present clears a bit. A fully present object uses
 * the plain constructor, and anything else uses the cached reflective defaults constructor. List
 * elements are decoded by whatever OnlookerItemJson adapter the Moshi instance supplies.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OnlookersListJsonJsonAdapter(moshi: Moshi) : JsonAdapter<OnlookersListJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("list", "offset", "more",
            "broadcast")

    private val nullableArrayListOfOnlookerItemJsonAdapter: JsonAdapter<ArrayList<OnlookerItemJson>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
                    OnlookerItemJson::class.java), emptySet(), "list")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offset")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "more")

    private val nullableBroadCastTopicItemJsonAdapter: JsonAdapter<BroadCastTopicItemJson?> =
            moshi.adapter(BroadCastTopicItemJson::class.java, emptySet(), "broadcast")

    @Volatile
    private var constructorRef: Constructor<OnlookersListJson>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OnlookersListJson)"

    override fun fromJson(reader: JsonReader): OnlookersListJson {
        var list: ArrayList<OnlookerItemJson>? = null
        // These are placeholders only: an absent offset gets its declared default of -1 through
        // the mask, not this 0.
        var offset: Int? = 0
        var more: Boolean? = false
        var broadcast: BroadCastTopicItemJson? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // list has no default value, so reading it leaves bit 0 untouched; an absent list
                // stays null and is passed as null on either path.
                0 -> list = nullableArrayListOfOnlookerItemJsonAdapter.fromJson(reader)
                1 -> {
                    // A JSON null for offset or more throws here instead of using the default.
                    offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset",
                            "offset", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    more = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("more",
                            "more", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    broadcast = nullableBroadCastTopicItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only bits 1 to 3 are required to be cleared, because bit 0 is never cleared and list has
        // no default to substitute. Example: {"list":[],"more":true} clears only bit 2, giving
        // 0xfffffffb, so offset becomes -1 and broadcast becomes null.
        return if (mask0 == 0xfffffff1.toInt()) {
            OnlookersListJson(
                    list, offset!!, more!!, broadcast)
        } else {
            // This signature must match the synthetic constructor: the four properties, then the
            // int mask and the marker type. The marker argument is passed as null below.
            val localConstructor = constructorRef ?:
                    OnlookersListJson::class.java.getDeclaredConstructor(ArrayList::class.java,
                            Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                            BroadCastTopicItemJson::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            localConstructor.newInstance(list, offset, more, broadcast, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: OnlookersListJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("list")
        nullableArrayListOfOnlookerItemJsonAdapter.toJson(writer, value_.list)
        writer.name("offset")
        intAdapter.toJson(writer, value_.offset)
        writer.name("more")
        booleanAdapter.toJson(writer, value_.more)
        writer.name("broadcast")
        nullableBroadCastTopicItemJsonAdapter.toJson(writer, value_.broadcast)
        writer.endObject()
    }
}
