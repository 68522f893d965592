/*
 * Converts between JSON objects and RushSongMemberJson, matching the keys mid, avatar and name and
 * skipping any others. Reading tracks present keys in a bitmask. When all three keys appear, the
 * data class constructor is called directly. Otherwise a cached reflective constructor lets
 * missing fields take their declared null defaults. Writing emits the three keys in the same fixed
 * order every time.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RushSongMemberJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RushSongMemberJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mid", "avatar", "name")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "mid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  @Volatile
  private var constructorRef: Constructor<RushSongMemberJson>? = null

  /**
   * Capacity 40 equals the length of GeneratedJsonAdapter(RushSongMemberJson): 21 + 18 + 1.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RushSongMemberJson").append(')')
  }

  override fun fromJson(reader: JsonReader): RushSongMemberJson {
    var mid: Long? = null
    var avatar: String? = null
    var name: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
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
    // 0xfffffff8 means bits 0 to 2 were all cleared; for example, only mid present leaves
    // 0xfffffffe, so avatar and name fall back to their null defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return RushSongMemberJson(
        mid = mid,
        avatar = avatar,
        name = name
      )
    } else {
      // Looked up once per adapter and cached in constructorRef; the types must follow the data
      // class parameters in order, then the Int mask and the marker.
      val localConstructor = this.constructorRef ?:
          RushSongMemberJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
      mid,
      avatar,
      name,
      mask0,
      null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RushSongMemberJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
