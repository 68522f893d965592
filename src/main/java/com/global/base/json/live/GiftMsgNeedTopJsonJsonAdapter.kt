/*
 * Converts GiftMsgNeedTopJson to and from a JSON object with Moshi, using eight nullable
 * properties under snake-case keys. Reading walks the object once. Each key is matched against
 * options, its value is decoded with one of two shared adapters, and that key's bit is cleared in
 * a mask. If all keys were seen, the primary constructor is called. Otherwise a synthetic
 * constructor, found by reflection, gets the mask so that absent properties take their declared
 * defaults. Writing emits all eight keys in the same fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftMsgNeedTopJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftMsgNeedTopJson>() {
  /**
   * The key order fixes the index that selectName returns. Index i must match bit i of the mask
   * and argument i of the constructor, so reordering only one of these mixes up fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("to_mid", "gift_id", "gift_world",
      "gift_cnt", "gift_coins", "blind_level", "critical_strike", "critical_gift")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "to_mid")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "gift_world")

  /**
   * Filled on the first read that lacks a key and reused afterwards. Volatile makes a stored
   * reference visible to other threads, and threads racing here each look it up and store an equal
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<GiftMsgNeedTopJson>? = null

  /**
   * A capacity of 40 fits the result exactly: a 21-character prefix, an 18-character class name
   * and the closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("GiftMsgNeedTopJson").append(')')
  }

  override fun fromJson(reader: JsonReader): GiftMsgNeedTopJson {
    var to_mid: Long? = null
    var gift_id: Long? = null
    var gift_world: Boolean? = null
    var gift_cnt: Long? = null
    var gift_coins: Long? = null
    var blind_level: Long? = null
    var critical_strike: Boolean? = null
    var critical_gift: Boolean? = null
    // All bits start set, and each known key clears bit i. A key sent as JSON null still clears
    // its bit, so that property gets null instead of its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          to_mid = nullableLongAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          gift_id = nullableLongAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          gift_world = nullableBooleanAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          gift_cnt = nullableLongAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          gift_coins = nullableLongAdapter.fromJson(reader)
          mask = mask and (1 shl 4).inv()
        }
        5 -> {
          blind_level = nullableLongAdapter.fromJson(reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          critical_strike = nullableBooleanAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }
        7 -> {
          critical_gift = nullableBooleanAdapter.fromJson(reader)
          mask = mask and (1 shl 7).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bits 0 to 7 are used. Example: a body holding just to_mid and gift_id leaves
    // 0xfffffffc, with bits 2 to 7 still set. A repeated key keeps its last value.
    return if (mask == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      GiftMsgNeedTopJson(
          to_mid = to_mid,
          gift_id = gift_id,
          gift_world = gift_world,
          gift_cnt = gift_cnt,
          gift_coins = gift_coins,
          blind_level = blind_level,
          critical_strike = critical_strike,
          critical_gift = critical_gift
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (that includes a mask for which fields are set)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftMsgNeedTopJson> = this.constructorRef ?:
          GiftMsgNeedTopJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, Boolean::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the declared constructor order. The trailing null fills the marker
      // parameter.
      localConstructor.newInstance(
          to_mid,
          gift_id,
          gift_world,
          gift_cnt,
          gift_coins,
          blind_level,
          critical_strike,
          critical_gift,
          mask,
          null
      )
    }
  }

  /**
   * Each property is written even when it is null, and the writer's serializeNulls setting decides
   * whether null entries appear in the output.
   */
  override fun toJson(writer: JsonWriter, value_: GiftMsgNeedTopJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("to_mid")
    nullableLongAdapter.toJson(writer, value_.to_mid)

    writer.name("gift_id")
    nullableLongAdapter.toJson(writer, value_.gift_id)

    writer.name("gift_world")
    nullableBooleanAdapter.toJson(writer, value_.gift_world)

    writer.name("gift_cnt")
    nullableLongAdapter.toJson(writer, value_.gift_cnt)

    writer.name("gift_coins")
    nullableLongAdapter.toJson(writer, value_.gift_coins)

    writer.name("blind_level")
    nullableLongAdapter.toJson(writer, value_.blind_level)

    writer.name("critical_strike")
    nullableBooleanAdapter.toJson(writer, value_.critical_strike)

    writer.name("critical_gift")
    nullableBooleanAdapter.toJson(writer, value_.critical_gift)

    writer.endObject()
  }
}
