/*
 * Converts between JSON objects and GetBroadCastJson, reading only the broadcast key through a
 * delegate adapter and skipping all other keys. fromJson tracks in a one-bit mask whether
 * broadcast appeared. If it did, fromJson calls the constructor directly; otherwise it calls the
 * default-argument constructor through reflection and caches that handle for later calls.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetBroadCastJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GetBroadCastJson>() {
    @Volatile
    private var constructorRef: Constructor<GetBroadCastJson>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("broadcast")

    private val nullableBroadCastTopicItemJsonAdapter: JsonAdapter<BroadCastTopicItemJson?> =
            moshi.adapter(BroadCastTopicItemJson::class.java, emptySet(), "broadcast")

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("GetBroadCastJson").append(')') }

    override fun fromJson(reader: JsonReader): GetBroadCastJson {
        var broadcast: BroadCastTopicItemJson? = null
        // Bit 0 is cleared when broadcast is read, even if its value is JSON null, so an object
        // without the key leaves mask0 at -1.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    broadcast = nullableBroadCastTopicItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 1.inv() is -2, which is the value left after bit 0 is cleared.
        if (mask0 == 1.inv()) {
            return GetBroadCastJson(
                broadcast = broadcast
            )
        } else {
            val localConstructor: Constructor<GetBroadCastJson> = this.constructorRef ?:
            GetBroadCastJson::class.java.getDeclaredConstructor(BroadCastTopicItemJson::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // With mask -1, bit 0 is set, so broadcast takes its declared default, and the null
            // fills the DefaultConstructorMarker slot.
            return localConstructor.newInstance(broadcast, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetBroadCastJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("broadcast")
        nullableBroadCastTopicItemJsonAdapter.toJson(writer, value_.broadcast)
        writer.endObject()
    }
}
