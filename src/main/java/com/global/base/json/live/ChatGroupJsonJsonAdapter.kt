/*
 * Converts between JSON objects and ChatGroupJson through Moshi, reading and writing fifteen keys
 * with shared nullable adapters for Long, String, URLStruct and Int values. While reading,
 * fromJson records in a bit mask which keys appeared. When every key appeared, it calls the
 * primary constructor directly. Otherwise it finds and caches a constructor that also takes that
 * mask, so the class can apply its own defaults for the missing keys. toJson writes the same keys
 * back in the same order.
 */
package com.global.base.json.live

import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Apart from the cached constructor, the adapter keeps no state between calls, so one instance can
 * serve many reads and writes.
 */
class ChatGroupJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChatGroupJson>() {
  /**
   * Key order matters here. selectName returns the position of a matched name, and fromJson maps
   * position i to both a property and mask bit i. Inserting or reordering a name therefore
   * requires shifting the when branches and the bit constants to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("group_id", "family_id", "show_id",
      "mid", "name", "desc", "cover", "area_code", "max_user_cnt", "cur_user_cnt", "max_manage_cnt",
      "cur_manage_cnt", "mute", "gmsg_setting", "ct")

  /**
   * One adapter serves every Long? property (group_id, family_id, mid, ct), and the String? and
   * Int? adapters below are likewise each shared by several keys.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "group_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "show_id")

  private val nullableURLStructAdapter: JsonAdapter<URLStruct?> =
      moshi.adapter(URLStruct::class.java, emptySet(), "cover")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "area_code")

  /**
   * Filled on the first read that lacks some key, and volatile so other threads see the stored
   * reference. Two racing threads may each look it up, and either stored result is an equivalent
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ChatGroupJson>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ChatGroupJson").append(')')
  }

  override fun fromJson(reader: JsonReader): ChatGroupJson {
    var group_id: Long? = null
    var family_id: Long? = null
    var show_id: String? = null
    var mid: Long? = null
    var name: String? = null
    var desc: String? = null
    var cover: URLStruct? = null
    var area_code: Int? = null
    var max_user_cnt: Int? = null
    var cur_user_cnt: Int? = null
    var max_manage_cnt: Int? = null
    var cur_manage_cnt: Int? = null
    var mute: Int? = null
    var gmsg_setting: Int? = null
    var ct: Long? = null
    // Bit i, from 0 to 14, stays 1 until the key at options position i has been read.
    var mask: Int
    reader.beginObject()
    // Each bit still set marks a field that was absent and takes its default value
    mask = -1
    while (reader.hasNext()) {
      // If a key repeats, the later value overwrites the earlier one, and clearing its bit again
      // has no effect.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are ignored, but both the name and the value must be skipped so the
          // reader stays positioned at the next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null still clears the bit, so the property becomes null rather than
          // taking its declared default.
          group_id = nullableLongAdapter.fromJson(reader)
          // Each constant has only bit i cleared: here bit 0, giving 0xfffffffe.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          family_id = nullableLongAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          show_id = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          desc = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          cover = nullableURLStructAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          area_code = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          max_user_cnt = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          cur_user_cnt = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          max_manage_cnt = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          cur_manage_cnt = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          mute = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffefff.toInt()
        }
        13 -> {
          gmsg_setting = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
          ct = nullableLongAdapter.fromJson(reader)
          mask = mask and 0xffffbfff.toInt()
        }
      }
    }
    reader.endObject()
    // Once all fifteen keys appear, bits 0 to 14 are clear and the upper seventeen remain, giving
    // 0xffff8000. For example, input with only group_id and name clears bits 0 and 4, leaving
    // 0xffffffee, so the reflective branch runs.
    if (mask == 0xffff8000.toInt()) {
      return ChatGroupJson(
        group_id = group_id,
        family_id = family_id,
        show_id = show_id,
        mid = mid,
        name = name,
        desc = desc,
        cover = cover,
        area_code = area_code,
        max_user_cnt = max_user_cnt,
        cur_user_cnt = cur_user_cnt,
        max_manage_cnt = max_manage_cnt,
        cur_manage_cnt = cur_manage_cnt,
        mute = mute,
        gmsg_setting = gmsg_setting,
        ct = ct
      )
    } else {
      // Parameter types follow the property order, then the int mask and the marker Kotlin adds to
      // a constructor with default arguments. Any change to the property list or types must be
      // mirrored here, or getDeclaredConstructor throws NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ChatGroupJson> = this.constructorRef ?:
          ChatGroupJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, Long::class.javaObjectType,
          String::class.java, String::class.java, URLStruct::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Long::class.javaObjectType,  Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // Passing the mask lets the constructor replace each argument whose bit is still set with
      // its default, so the null held for an absent key is not kept. The trailing null fills the
      // marker slot.
      return localConstructor.newInstance(
        group_id,
        family_id,
        show_id,
        mid,
        name,
        desc,
        cover,
        area_code,
        max_user_cnt,
        cur_user_cnt,
        max_manage_cnt,
        cur_manage_cnt,
        mute,
        gmsg_setting,
        ct,
        mask,
        null
      )
    }
  }

  /**
   * Every key is written in options order whether or not its value is null, and the nullable
   * adapters handle the null values.
   */
  override fun toJson(writer: JsonWriter, value_: ChatGroupJson?) {
    if (value_ == null) {
      // A null top-level value is rejected here, so callers that need null output must wrap this
      // adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("group_id")
    nullableLongAdapter.toJson(writer, value_.group_id)
    writer.name("family_id")
    nullableLongAdapter.toJson(writer, value_.family_id)
    writer.name("show_id")
    nullableStringAdapter.toJson(writer, value_.show_id)
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value_.desc)
    writer.name("cover")
    nullableURLStructAdapter.toJson(writer, value_.cover)
    writer.name("area_code")
    nullableIntAdapter.toJson(writer, value_.area_code)
    writer.name("max_user_cnt")
    nullableIntAdapter.toJson(writer, value_.max_user_cnt)
    writer.name("cur_user_cnt")
    nullableIntAdapter.toJson(writer, value_.cur_user_cnt)
    writer.name("max_manage_cnt")
    nullableIntAdapter.toJson(writer, value_.max_manage_cnt)
    writer.name("cur_manage_cnt")
    nullableIntAdapter.toJson(writer, value_.cur_manage_cnt)
    writer.name("mute")
    nullableIntAdapter.toJson(writer, value_.mute)
    writer.name("gmsg_setting")
    nullableIntAdapter.toJson(writer, value_.gmsg_setting)
    writer.name("ct")
    nullableLongAdapter.toJson(writer, value_.ct)
    writer.endObject()
  }
}
