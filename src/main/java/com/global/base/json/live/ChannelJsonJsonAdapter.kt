/*
 * Reads and writes ChannelJson objects with Moshi, mapping channel_id, title and rtmp_url. Only
 * channel_id is tracked in the mask: when its key is present the primary constructor is called,
 * otherwise a cached reflective lookup of the defaults constructor lets the class supply its
 * default for it.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChannelJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "title", "rtmp_url")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "channel_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<ChannelJson>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ChannelJson").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): ChannelJson? {
    // 0L is a placeholder that reaches the defaults constructor only when the key is absent, where
    // mask bit 0 replaces it with the class's default.
    var channel_id: Long? = 0L
    var title: String? = null
    var rtmp_url: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          channel_id = longAdapter.fromJson(reader)
          // A null result is rejected with an exception naming channel_id and the reader's
          // position.
          if (channel_id == null) {
            throw Util.unexpectedNull("channel_id", "channel_id", reader)
          }
          // Bit 0 is the only mask bit; title and rtmp_url clear none, so their absence never
          // leads to the defaults constructor and they are passed as read, null when absent.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          rtmp_url = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when channel_id was read, and a null value would already have thrown, so the cast
    // below sees a Long.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters
      return ChannelJson(
        channel_id = channel_id as Long,
        title = title,
        rtmp_url = rtmp_url
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then assign the parameters
      // and apply the mask.
      @Suppress("DEPRECATION")
      val localConstructor = constructorRef ?: ChannelJson::class.java.getDeclaredConstructor(Long::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Looked up with Long, String, String, then Int for the mask and the marker type, which
        // must match the class's parameters in order.
        constructorRef = it
      }
      @Suppress("UNCHECKED_CAST")
      return localConstructor.newInstance(
        channel_id, // 0
        title, // 1
        rtmp_url, // 2
        mask0, // 3
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ChannelJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("channel_id")
    longAdapter.toJson(writer, value.channel_id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("rtmp_url")
    nullableStringAdapter.toJson(writer, value.rtmp_url)
    writer.endObject()
  }
}
