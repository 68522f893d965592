/*
 * Converts SongPickPickJson to and from a JSON object with three nullable fields. One Long adapter
 * and one String adapter come from the Moshi instance. fromJson reads keys in any order, skips
 * unknown keys, and clears bit 0, 1 or 2 of a mask for mid, effect_url or mp3_url. If all three
 * were read it builds the object directly. Otherwise it reflectively calls the cached defaults
 * constructor with the mask, so missing fields keep their defaults. toJson writes the three fields
 * in declaration order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SongPickPickJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SongPickPickJson>() {
  /**
   * selectName returns 0, 1 or 2 in this order, or -1 for an unknown key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mid", "effect_url", "mp3_url")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "mid")

  /**
   * This single String adapter serves both effect_url and mp3_url.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "effect_url")

  /**
   * Looked up on first use and then reused. If two threads race, both store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<SongPickPickJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SongPickPickJson").append(')')
  }

  override fun fromJson(reader: JsonReader): SongPickPickJson {
    var mid: Long? = null
    var effect_url: String? = null
    var mp3_url: String? = null
    // All ones at the start, meaning every parameter is still missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          effect_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          mp3_url = nullableStringAdapter.fromJson(reader)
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
    // 0xfffffff8 means bits 0 to 2 are all cleared. For example, reading mid and mp3_url but not
    // effect_url leaves 0xfffffffa, so the reflective path runs and effect_url gets its default.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SongPickPickJson(
          mid,
          effect_url,
          mp3_url
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SongPickPickJson> = this.constructorRef ?:
          SongPickPickJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the parameter order used in the lookup, then the mask, then null for the
      // marker.
      return localConstructor.newInstance(
          mid,
          effect_url,
          mp3_url,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SongPickPickJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("effect_url")
    nullableStringAdapter.toJson(writer, value_.effect_url)
    writer.name("mp3_url")
    nullableStringAdapter.toJson(writer, value_.mp3_url)
    writer.endObject()
  }
}
