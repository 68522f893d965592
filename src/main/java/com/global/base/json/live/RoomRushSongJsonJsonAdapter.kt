/*
 * Converts RoomRushSongJson to and from JSON with Moshi, reading both keys through one shared
 * nullable Boolean adapter. fromJson clears a bit in a mask for each key it finds. If both keys
 * appear it calls the normal constructor; otherwise it passes the mask to the Kotlin defaults
 * constructor, so missing fields take their declared defaults. That constructor is looked up once
 * and cached in a volatile field for later calls. toJson always writes both keys, and writes JSON
 * null for null values.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomRushSongJsonJsonAdapter(moshi: Moshi): JsonAdapter<RoomRushSongJson>() {
  /**
   * The order of these names gives the indexes that selectName returns, so is_show maps to case 0
   * and is_open maps to case 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_show", "is_open")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_show")

  @Volatile
  private var constructorRef: Constructor<RoomRushSongJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RoomRushSongJson").append(')') }

  override fun fromJson(reader: JsonReader): RoomRushSongJson {
    var is_show: Boolean? = null
    var is_open: Boolean? = null
    // Every bit starts set. Each key that is found clears its own bit, so any bit still set marks
    // a parameter that should fall back to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          is_show = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          is_open = nullableBooleanAdapter.fromJson(reader)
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
    // Both keys present leaves bits 0 and 1 cleared. If only is_show appears, the mask is
    // 0xfffffffe, which does not match, so the defaults constructor receives a set bit 1 and uses
    // the default for is_open.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are present.
      return RoomRushSongJson(
          is_show = is_show,
          is_open = is_open
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RoomRushSongJson> = this.constructorRef ?:
          RoomRushSongJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter that the synthetic defaults constructor
      // requires.
      return localConstructor.newInstance(
          is_show,
          is_open,
          mask0,
          null
      )
    }
  }

  /**
   * A null top-level value is rejected here, because the adapter only writes an object.
   */
  override fun toJson(writer: JsonWriter, value_: RoomRushSongJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("is_show")
    nullableBooleanAdapter.toJson(writer, value_.is_show)
    writer.name("is_open")
    nullableBooleanAdapter.toJson(writer, value_.is_open)
    writer.endObject()
  }
}
