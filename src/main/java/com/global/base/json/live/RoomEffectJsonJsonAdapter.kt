/*
 * Reads and writes RoomEffectJson with Moshi. status, room_id and mid are all decoded as nullable
 * Int through one shared adapter. fromJson tracks the keys it has seen in mask0 and uses the
 * defaults constructor whenever any key is missing.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomEffectJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RoomEffectJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "room_id", "mid")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<RoomEffectJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RoomEffectJson)"

  override fun fromJson(reader: JsonReader): RoomEffectJson {
    var status: Int? = null
    var room_id: Int? = null
    var mid: Int? = null
    // Starts at -1, with all bits set; reading status, room_id or mid clears bit 0, 1 or 2,
    // whether the JSON value is a number or null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          room_id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          mid = nullableIntAdapter.fromJson(reader)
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
    // Example: a body with only status gives mask0 0xfffffffe, not 0xfffffff8, so the else branch
    // runs and room_id and mid take their declared defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return RoomEffectJson(
          status = status,
          room_id = room_id,
          mid = mid
      )
    } else {
      // The constructor is reused from constructorRef after the first successful lookup; the
      // parameter types must match the defaults constructor exactly, or getDeclaredConstructor
      // throws NoSuchMethodException.
      val localConstructor: Constructor<RoomEffectJson> = this.constructorRef ?:
          RoomEffectJson::class.java.getDeclaredConstructor(
              Int::class.javaObjectType,
              Int::class.javaObjectType,
              Int::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          status,
          room_id,
          mid,
          mask0,
          null
      )
    }
  }

  /**
   * Writes status, room_id and mid in that order with the shared Int adapter; a null value_ throws
   * before anything is written.
   */
  override fun toJson(writer: JsonWriter, value_: RoomEffectJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("room_id")
    nullableIntAdapter.toJson(writer, value_.room_id)
    writer.name("mid")
    nullableIntAdapter.toJson(writer, value_.mid)
    writer.endObject()
  }
}
