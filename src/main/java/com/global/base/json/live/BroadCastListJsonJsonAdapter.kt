/*
 * Reads and writes BroadCastListJson through Moshi, resolving one adapter each for the topic item
 * list, a single topic item and the URL string when the adapter is built. fromJson walks the
 * object keys, stores each matched value and clears that key's mask bit. It then builds the result
 * directly when all three keys appeared, or through a cached reflective defaults constructor
 * otherwise. toJson does the reverse and always emits the three keys in the same order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter for BroadCastListJson. The option order, mask bits and constructor argument order all
 * follow the class's parameter order: list, broadcast, then topic_url.
 */
class BroadCastListJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BroadCastListJson>() {

    /**
     * selectName returns the position in this list, so the branches 0, 1 and 2 in fromJson must
     * stay aligned with it.
     */
    private val options: JsonReader.Options = JsonReader.Options
            .of("list", "broadcast", "topic_url")

    /**
     * The parameterized ArrayList type lets Moshi read each element as a BroadCastTopicItemJson.
     */
    private val nullableArrayListOfBroadCastTopicItemJsonAdapter:
            JsonAdapter<ArrayList<BroadCastTopicItemJson>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
            BroadCastTopicItemJson::class.java), emptySet(), "list")

    private val nullableBroadCastTopicItemJsonAdapter:
            JsonAdapter<BroadCastTopicItemJson?> =
            moshi.adapter(BroadCastTopicItemJson::class.java, emptySet(), "broadcast")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "topic_url")

    /**
     * Looked up once, on the first object that lacks a key, and reused after that; volatile
     * publishes it to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<BroadCastListJson>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BroadCastListJson").append(')')
    }

    override fun fromJson(reader: JsonReader): BroadCastListJson {
        var list: ArrayList<BroadCastTopicItemJson>? = null
        var broadcast: BroadCastTopicItemJson? = null
        var topic_url: String? = null
        // Starts with all bits set. "and -2" clears bit 0 for list, "and -3" clears bit 1 for
        // broadcast, and "and -5" clears bit 2 for topic_url.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for a known key is stored as null and still clears its bit, so it
            // replaces the property default.
            when (reader.selectName(options)) {
                0 -> {
                    list = nullableArrayListOfBroadCastTopicItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    broadcast = nullableBroadCastTopicItemJsonAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    topic_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 means all three bits are cleared, so every key appeared, even if with null values.
        if (mask0 == -8) {
            // All parameters with defaults are set, invoke the constructor directly
            return BroadCastListJson(
                    list = list,
                    broadcast = broadcast,
                    topic_url = topic_url
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BroadCastListJson> =
                    constructorRef ?: BroadCastListJson::class.java.getDeclaredConstructor(
                    ArrayList::class.java,
                    BroadCastTopicItemJson::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // For example, a body with only list gives mask0 = -2, leaving bits 1 and 2 set, so
            // the constructor fills broadcast and topic_url from their defaults, which the class
            // declares as null; the final null is the marker argument.
            return localConstructor.newInstance(
                    list,
                    broadcast,
                    topic_url,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BroadCastListJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are passed to their adapters as well; the writer's serializeNulls
        // setting decides whether those pairs appear in the output.
        writer.beginObject()
        writer.name("list")
        nullableArrayListOfBroadCastTopicItemJsonAdapter.toJson(writer, value_.list)
        writer.name("broadcast")
        nullableBroadCastTopicItemJsonAdapter.toJson(writer, value_.broadcast)
        writer.name("topic_url")
        nullableStringAdapter.toJson(writer, value_.topic_url)
        writer.endObject()
    }
}
