/*
 * Converts GiftSuitJson to and from JSON objects with Moshi, handing each field's value to a
 * nullable adapter that is fetched once from the Moshi instance and shared by every field of that
 * type. fromJson accepts keys in any order and matches them against the options table. It records
 * which of the twenty keys appeared by clearing one bit per key in a mask. When every key appeared
 * it calls the plain constructor; otherwise it calls a cached reflective constructor that takes
 * the mask, so the class's own defaults fill the absent fields. toJson always writes all twenty
 * keys in one fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GiftSuitJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftSuitJson>() {
  /**
   * The position of each name here is the index selectName returns, so it must stay in step with
   * the when branches and with the mask bits: index i clears bit i. A key not in this list yields
   * -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("suit_id", "name", "level",
      "max_level", "lvmax", "count", "upgrade_count", "reward_list", "gift_list", "naming_avatar",
      "jump_url", "corner1", "corner2", "corner3", "corner4", "frame1", "frame2", "bg_url",
      "jump_img", "profile_jump_url")

  /**
   * Boxed, nullable adapters let an explicit JSON null be read and stored as null rather than
   * rejected.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "suit_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "level")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "lvmax")

  private val nullableListOfGiftSuitRewardJsonAdapter:
      JsonAdapter<List<GiftSuitRewardJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GiftSuitRewardJson::class.java),
      emptySet(), "reward_list")

  private val nullableListOfGiftSuitGiftInfoJsonAdapter:
      JsonAdapter<List<GiftSuitGiftInfoJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GiftSuitGiftInfoJson::class.java),
      emptySet(), "gift_list")

  @Volatile
  private var constructorRef: Constructor<GiftSuitJson>? = null

  /**
   * The capacity 34 is the exact length of the result: 21 characters for the prefix, 12 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GiftSuitJson").append(')') }

  override fun fromJson(reader: JsonReader): GiftSuitJson {
    // A null local cannot tell a missing key from an explicit null, so presence is tracked by
    // mask0 instead.
    var suit_id: Long? = null
    var name: String? = null
    var level: Int? = null
    var max_level: Int? = null
    var lvmax: Boolean? = null
    var count: Int? = null
    var upgrade_count: Int? = null
    var reward_list: List<GiftSuitRewardJson>? = null
    var gift_list: List<GiftSuitGiftInfoJson>? = null
    var naming_avatar: String? = null
    var jump_url: String? = null
    var corner1: String? = null
    var corner2: String? = null
    var corner3: String? = null
    var corner4: String? = null
    var frame1: String? = null
    var frame2: String? = null
    var bg_url: String? = null
    var jump_img: String? = null
    var profile_jump_url: String? = null
    // Starts with all 32 bits set; only bits 0 to 19 are ever cleared, for example suit_id does -1
    // and 0xfffffffe, which leaves 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key simply overwrites the earlier value, and its bit is already cleared.
      when (reader.selectName(options)) {
        0 -> {
          suit_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          max_level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lvmax = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          upgrade_count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          reward_list = nullableListOfGiftSuitRewardJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          gift_list = nullableListOfGiftSuitGiftInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          naming_avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          jump_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          corner1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          corner2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          corner3 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          corner4 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          frame1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          frame2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          bg_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          jump_img = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          profile_jump_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        -1 -> {
          // Both calls are needed so the reader moves past the unknown key and its whole value,
          // nested objects included.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfff00000 means bits 0 to 19 are all clear, so every key was present, even if some values
    // were null; if only bg_url was absent, bit 17 stays set, giving 0xfff20000, and the else
    // branch runs.
    if (mask0 == 0xfff00000.toInt()) {
      return GiftSuitJson(
        suit_id = suit_id,
        name = name,
        level = level,
        max_level = max_level,
        lvmax = lvmax,
        count = count,
        upgrade_count = upgrade_count,
        reward_list = reward_list,
        gift_list = gift_list,
        naming_avatar = naming_avatar,
        jump_url = jump_url,
        corner1 = corner1,
        corner2 = corner2,
        corner3 = corner3,
        corner4 = corner4,
        frame1 = frame1,
        frame2 = frame2,
        bg_url = bg_url,
        jump_img = jump_img,
        profile_jump_url = profile_jump_url
      )
    } else {
      // The parameter list is the twenty field types in declaration order, then an Int bitmask and
      // the marker type; it must match the class's synthetic default constructor, so adding or
      // reordering fields requires changing this list.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftSuitJson> =
          this.constructorRef ?: GiftSuitJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          List::class.java, List::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in mask0 tell the constructor which arguments to replace with defaults; the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
      suit_id,
      name,
      level,
      max_level,
      lvmax,
      count,
      upgrade_count,
      reward_list,
      gift_list,
      naming_avatar,
      jump_url,
      corner1,
      corner2,
      corner3,
      corner4,
      frame1,
      frame2,
      bg_url,
      jump_img,
      profile_jump_url,
      mask0,
      null
      )
    }
  }

  /**
   * A null top-level value is rejected here; callers must wrap the adapter with nullSafe to write
   * JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: GiftSuitJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties are passed on as null, and the writer's serializeNulls setting decides
    // whether those keys appear in the output.
    writer.beginObject()
    writer.name("suit_id")
    nullableLongAdapter.toJson(writer, value_.suit_id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value_.level)
    writer.name("max_level")
    nullableIntAdapter.toJson(writer, value_.max_level)
    writer.name("lvmax")
    nullableBooleanAdapter.toJson(writer, value_.lvmax)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("upgrade_count")
    nullableIntAdapter.toJson(writer, value_.upgrade_count)
    writer.name("reward_list")
    nullableListOfGiftSuitRewardJsonAdapter.toJson(writer, value_.reward_list)
    writer.name("gift_list")
    nullableListOfGiftSuitGiftInfoJsonAdapter.toJson(writer, value_.gift_list)
    writer.name("naming_avatar")
    nullableStringAdapter.toJson(writer, value_.naming_avatar)
    writer.name("jump_url")
    nullableStringAdapter.toJson(writer, value_.jump_url)
    writer.name("corner1")
    nullableStringAdapter.toJson(writer, value_.corner1)
    writer.name("corner2")
    nullableStringAdapter.toJson(writer, value_.corner2)
    writer.name("corner3")
    nullableStringAdapter.toJson(writer, value_.corner3)
    writer.name("corner4")
    nullableStringAdapter.toJson(writer, value_.corner4)
    writer.name("frame1")
    nullableStringAdapter.toJson(writer, value_.frame1)
    writer.name("frame2")
    nullableStringAdapter.toJson(writer, value_.frame2)
    writer.name("bg_url")
    nullableStringAdapter.toJson(writer, value_.bg_url)
    writer.name("jump_img")
    nullableStringAdapter.toJson(writer, value_.jump_img)
    writer.name("profile_jump_url")
    nullableStringAdapter.toJson(writer, value_.profile_jump_url)
    writer.endObject()
  }
}
