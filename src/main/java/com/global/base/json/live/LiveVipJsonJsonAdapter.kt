/*
 * Reads and writes LiveVipJson objects as JSON for Moshi, under seven fixed snake_case names: one
 * String and six nullable Int values. fromJson streams the object, matches each name against the
 * options table and records in a bitmask which names appeared. When all seven appeared it calls
 * the primary constructor; otherwise it calls the Kotlin default-argument constructor, which it
 * finds once by reflection and caches in constructorRef. toJson writes all seven names in the same
 * order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveVipJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LiveVipJson>() {
  /**
   * The position of each name here is the index selectName returns, so the branches in fromJson
   * must keep this order; a new name needs a new branch and a new mask bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("vip_homepage_url",
      "open_stealth_level", "open_anti_follow_level", "open_hide_gift_history_level",
      "open_stealth_room_level", "open_stealth_rank_level", "open_hide_vip_level")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "vip_homepage_url")

  /**
   * This one adapter reads and writes all six Int properties, not only open_stealth_level.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "open_stealth_level")

  /**
   * Caches the default-argument constructor; volatile so that a value set by one thread is seen by
   * others.
   */
  @Volatile
  private var constructorRef: Constructor<LiveVipJson>? = null

  override fun fromJson(reader: JsonReader): LiveVipJson {
    // A set bit marks a parameter that was not read and takes its default value.
    var localMask = -1
    reader.beginObject()
    var vip_homepage_url: String? = null
    var open_stealth_level: Int? = null
    var open_anti_follow_level: Int? = null
    var open_hide_gift_history_level: Int? = null
    var open_stealth_room_level: Int? = null
    var open_stealth_rank_level: Int? = null
    var open_hide_vip_level: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          vip_homepage_url = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null is passed on
          // as null and not replaced by a default.
          localMask = localMask and 0x1.inv()
        }
        1 -> {
          open_stealth_level = nullableIntAdapter.fromJson(reader)
          localMask = localMask and 0x2.inv()
        }
        2 -> {
          open_anti_follow_level = nullableIntAdapter.fromJson(reader)
          localMask = localMask and 0x4.inv()
        }
        3 -> {
          open_hide_gift_history_level = nullableIntAdapter.fromJson(reader)
          localMask = localMask and 0x8.inv()
        }
        4 -> {
          open_stealth_room_level = nullableIntAdapter.fromJson(reader)
          localMask = localMask and 0x10.inv()
        }
        5 -> {
          open_stealth_rank_level = nullableIntAdapter.fromJson(reader)
          localMask = localMask and 0x20.inv()
        }
        6 -> {
          open_hide_vip_level = nullableIntAdapter.fromJson(reader)
          localMask = localMask and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing seven bits from -1 leaves 0xffffff80. For example, if only vip_homepage_url and
    // open_stealth_level are present, the mask is -1 and ~0x3 = 0xfffffffc, so the else branch
    // runs.
    if (localMask == 0xffffff80.toInt()) {
      // All parameters are present
      return LiveVipJson(
          vip_homepage_url = vip_homepage_url,
          open_stealth_level = open_stealth_level,
          open_anti_follow_level = open_anti_follow_level,
          open_hide_gift_history_level = open_hide_gift_history_level,
          open_stealth_room_level = open_stealth_room_level,
          open_stealth_rank_level = open_stealth_rank_level,
          open_hide_vip_level = open_hide_vip_level
      )
    } else {
      // The parameter list is the seven property types, then an Int mask, then the marker type;
      // this matches the synthetic constructor Kotlin generates to fill in defaults for parameters
      // whose mask bit is set.
      val localConstructor: Constructor<LiveVipJson> = this.constructorRef ?:
          LiveVipJson::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          vip_homepage_url,
          open_stealth_level,
          open_anti_follow_level,
          open_hide_gift_history_level,
          open_stealth_room_level,
          open_stealth_rank_level,
          open_hide_vip_level,
          localMask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LiveVipJson?) {
    // Null values are rejected here; callers that need nulls wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, null ones included; whether a null entry appears in the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("vip_homepage_url")
    nullableStringAdapter.toJson(writer, value_.vip_homepage_url)
    writer.name("open_stealth_level")
    nullableIntAdapter.toJson(writer, value_.open_stealth_level)
    writer.name("open_anti_follow_level")
    nullableIntAdapter.toJson(writer, value_.open_anti_follow_level)
    writer.name("open_hide_gift_history_level")
    nullableIntAdapter.toJson(writer, value_.open_hide_gift_history_level)
    writer.name("open_stealth_room_level")
    nullableIntAdapter.toJson(writer, value_.open_stealth_room_level)
    writer.name("open_stealth_rank_level")
    nullableIntAdapter.toJson(writer, value_.open_stealth_rank_level)
    writer.name("open_hide_vip_level")
    nullableIntAdapter.toJson(writer, value_.open_hide_vip_level)
    writer.endObject()
  }

  override fun toString(): String {
    // 33 is the exact length of "GeneratedJsonAdapter(LiveVipJson)": 21 + 11 + 1 characters.
    return buildString(33) {
      append("GeneratedJsonAdapter(").append("LiveVipJson").append(')')
    }
  }
}
