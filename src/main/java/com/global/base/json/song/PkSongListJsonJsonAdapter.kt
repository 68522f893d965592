/*
 * Converts PkSongListJson to and from a JSON object with Moshi. fromJson reads five known keys
 * through four delegate adapters. A bit mask records whether mid and status, the two parameters
 * with defaults, appeared. It then calls either the plain constructor or Kotlin's default-argument
 * constructor, which it finds by reflection and caches. toJson writes all five keys in a fixed
 * order.
 */
package com.global.base.json.song

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkSongListJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PkSongListJson>() {
  /**
   * Indexes 0 to 4 select the when branches in fromJson, so their order matters.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("red_list", "blue_list",
      "choose_map", "mid", "status")

  /**
   * Shared by red_list and blue_list; each element is decoded by the PkSongItemJson adapter this
   * Moshi instance supplies.
   */
  private val nullableListOfPkSongItemJsonAdapter: JsonAdapter<List<PkSongItemJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PkSongItemJson::class.java),
      emptySet(), "red_list")

  /**
   * JSON object keys are strings, so this relies on Moshi's map adapter reading each key as a
   * Long.
   */
  private val nullableMapOfLongBooleanAdapter: JsonAdapter<Map<Long, Boolean>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Long::class.javaObjectType,
      Boolean::class.javaObjectType), emptySet(), "choose_map")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "mid")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PkSongListJson").append(')') }

  override fun fromJson(reader: JsonReader): PkSongListJson {
    var red_list: List<PkSongItemJson>? = null
    var blue_list: List<PkSongItemJson>? = null
    var choose_map: Map<Long, Boolean>? = null
    var mid: Long? = null
    var status: Int? = null
    // All bits start set, meaning every parameter takes its default; reading a key clears its bit,
    // bit 3 for mid and bit 4 for status, matching their parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> red_list = nullableListOfPkSongItemJsonAdapter.fromJson(reader)
        1 -> blue_list = nullableListOfPkSongItemJsonAdapter.fromJson(reader)
        2 -> choose_map = nullableMapOfLongBooleanAdapter.fromJson(reader)
        3 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe7 is -1 with bits 3 and 4 cleared, meaning both mid and status were present. For
    // example, if only mid is read, mask0 is 0xfffffff7, which takes the else branch so that
    // status gets its default.
    return if (mask0 == 0xffffffe7.toInt()) {
      PkSongListJson(
          red_list = red_list,
          blue_list = blue_list,
          choose_map = choose_map,
          mid = mid,
          status = status,
      )
    } else {
      // The default-argument constructor takes the five values, then the mask as a primitive int,
      // then a marker passed as null; set bits in the mask make it use the declared defaults.
      @Suppress("UNCHECKED_CAST")
      (this.constructorRef ?: PkSongListJson::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, Map::class.java, Long::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The constructor is stored after the first lookup, and concurrent first calls merely
          // repeat the same reflection.
          this.constructorRef = it }).newInstance(red_list,
          blue_list,
          choose_map,
          mid,
          status,
          mask0,
          null)
    }
  }

  /**
   * Volatile so that a constructor cached by one thread is visible to the others.
   */
  @Volatile
  private var constructorRef: Constructor<PkSongListJson>? = null

  override fun toJson(writer: JsonWriter, value_: PkSongListJson?) {
    // A null object is rejected; writing JSON null needs a nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("red_list")
    nullableListOfPkSongItemJsonAdapter.toJson(writer, value_.red_list)
    writer.name("blue_list")
    nullableListOfPkSongItemJsonAdapter.toJson(writer, value_.blue_list)
    writer.name("choose_map")
    nullableMapOfLongBooleanAdapter.toJson(writer, value_.choose_map)
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
