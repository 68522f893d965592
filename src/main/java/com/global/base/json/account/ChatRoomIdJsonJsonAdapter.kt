/*
 * Moshi adapter that converts between a JSON object with a single room_id key and ChatRoomIdJson.
 * fromJson reads the object and records in a bitmask whether room_id appeared. It then builds the
 * instance with the normal constructor, or, when the key was absent, with a defaulting constructor
 * that it finds by reflection and caches in constructorRef. toJson writes the one field back.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatRoomIdJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChatRoomIdJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("room_id")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "room_id")

  @Volatile
  private var constructorRef: Constructor<ChatRoomIdJson>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ChatRoomIdJson").append(')') }

  override fun fromJson(reader: JsonReader): ChatRoomIdJson {
    var room_id: Long? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // room_id
          room_id = nullableLongAdapter.fromJson(reader)
          // Bit 0 is cleared even when the value is JSON null, so an explicit null overrides the
          // constructor default, while a missing key leaves mask0 at -1.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when room_id was read; for example, {} leaves mask0 = -1 and falls through
    // to the defaulting constructor.
    if (mask0 == 0xfffffffe.toInt()) {
      return ChatRoomIdJson(
          room_id = room_id
      )
    }
    // Concurrent first calls may each look up the constructor and store the same one.
    val localConstructor: Constructor<ChatRoomIdJson> = this.constructorRef ?:
        ChatRoomIdJson::class.java.getDeclaredConstructor(Long::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        room_id,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ChatRoomIdJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("room_id")
    nullableLongAdapter.toJson(writer, value_.room_id)
    writer.endObject()
  }
}
