/*
 * Reads and writes LiveVoicePrintJson objects as JSON for Moshi, under the twelve snake_case names
 * of its properties. fromJson streams the object into one local variable per property. Only id has
 * a constructor default, so only id gets a bit in the mask. If id was read, fromJson calls the
 * primary constructor directly. If not, it calls the default-argument constructor, which it looks
 * up once by reflection and keeps in constructorRef, and that constructor supplies id = 0. toJson
 * writes all twelve names in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveVoicePrintJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LiveVoicePrintJson>() {
  /**
   * The order here must match the indexes handled in fromJson; index 0 is id and index 11 is
   * content.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "android_ani",
      "name", "back_ios", "back_andr", "left_up", "left_down", "right_up", "right_down", "et",
      "expire_status", "content")

  /**
   * This adapter serves both id and et; in the same way, one String adapter serves all nine String
   * properties.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "android_ani")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "expire_status")

  @Volatile
  private var constructorRef: Constructor<LiveVoicePrintJson>? = null

  override fun fromJson(reader: JsonReader): LiveVoicePrintJson {
    // A set bit marks a parameter that was not read and takes its default value.
    var localMask = -1
    reader.beginObject()
    var id: Long? = null
    var android_ani: String? = null
    var name: String? = null
    var back_ios: String? = null
    var back_andr: String? = null
    var left_up: String? = null
    var left_down: String? = null
    var right_up: String? = null
    var right_down: String? = null
    var et: Long? = null
    var expire_status: Int? = null
    var content: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          // Bit 0 is the only tracked bit because id is the only parameter with a default. An
          // explicit "id": null still clears the bit and gives a null id, not 0.
          localMask = localMask and 0x1.inv()
        }
        // These properties have no default, so a missing name leaves the local variable at null
        // and null is passed to the constructor; no mask bit is needed.
        1 -> android_ani = nullableStringAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> back_ios = nullableStringAdapter.fromJson(reader)
        4 -> back_andr = nullableStringAdapter.fromJson(reader)
        5 -> left_up = nullableStringAdapter.fromJson(reader)
        6 -> left_down = nullableStringAdapter.fromJson(reader)
        7 -> right_up = nullableStringAdapter.fromJson(reader)
        8 -> right_down = nullableStringAdapter.fromJson(reader)
        9 -> et = nullableLongAdapter.fromJson(reader)
        10 -> expire_status = nullableIntAdapter.fromJson(reader)
        11 -> content = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bit 0 from -1 gives 0xfffffffe. For example, {"name":"a"} leaves the mask at -1, so
    // the reflective path runs and id becomes 0, while {"id":5} matches and the direct call is
    // used.
    if (localMask == 0xfffffffe.toInt()) {
      // All parameters are present
      return LiveVoicePrintJson(
          id = id,
          android_ani = android_ani,
          name = name,
          back_ios = back_ios,
          back_andr = back_andr,
          left_up = left_up,
          left_down = left_down,
          right_up = right_up,
          right_down = right_down,
          et = et,
          expire_status = expire_status,
          content = content
      )
    } else {
      // The list is the twelve property types, then the Int mask, then the marker type, matching
      // Kotlin's synthetic default-argument constructor. If the data class gains or reorders
      // parameters, this list must change with it.
      val localConstructor: Constructor<LiveVoicePrintJson> = this.constructorRef ?:
          LiveVoicePrintJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Long::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // On this branch the mask is always -1, because only bit 0 can ever be cleared; this tells
      // the constructor to use the default for id.
      return localConstructor.newInstance(
          id,
          android_ani,
          name,
          back_ios,
          back_andr,
          left_up,
          left_down,
          right_up,
          right_down,
          et,
          expire_status,
          content,
          localMask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LiveVoicePrintJson?) {
    // Null values are rejected; callers that need nulls wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All twelve properties are written, nulls included; whether nulls appear in the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("android_ani")
    nullableStringAdapter.toJson(writer, value_.android_ani)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("back_ios")
    nullableStringAdapter.toJson(writer, value_.back_ios)
    writer.name("back_andr")
    nullableStringAdapter.toJson(writer, value_.back_andr)
    writer.name("left_up")
    nullableStringAdapter.toJson(writer, value_.left_up)
    writer.name("left_down")
    nullableStringAdapter.toJson(writer, value_.left_down)
    writer.name("right_up")
    nullableStringAdapter.toJson(writer, value_.right_up)
    writer.name("right_down")
    nullableStringAdapter.toJson(writer, value_.right_down)
    writer.name("et")
    nullableLongAdapter.toJson(writer, value_.et)
    writer.name("expire_status")
    nullableIntAdapter.toJson(writer, value_.expire_status)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value_.content)
    writer.endObject()
  }

  override fun toString(): String {
    // 40 is the exact length of "GeneratedJsonAdapter(LiveVoicePrintJson)": 21 + 18 + 1
    // characters.
    return buildString(40) {
      append("GeneratedJsonAdapter(").append("LiveVoicePrintJson").append(')')
    }
  }
}
