/*
 * Converts between JSON objects and GiftLuckJson with Moshi, reading and writing the keys member,
 * back_coins, rate, show_banner, lucky_level and max_rate through per-type adapters built once
 * from the Moshi instance. fromJson records in a bitmask which keys appeared. When all six
 * appeared it calls the plain constructor; otherwise it calls a cached reflective constructor that
 * fills in defaults for the missing keys. toJson writes every key in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftLuckJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftLuckJson>() {
  /**
   * Key order fixes the indices that selectName returns, so branches 0 to 5 in fromJson must
   * follow this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("member", "back_coins", "rate",
      "show_banner", "lucky_level", "max_rate")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "back_coins")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "rate")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "show_banner")

  /**
   * Shared by both lucky_level and max_rate.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "lucky_level")

  /**
   * Filled the first time an object is missing keys, and reused so later calls skip the
   * constructor lookup.
   */
  @Volatile
  private var constructorRef: Constructor<GiftLuckJson>? = null

  /**
   * Capacity 34 equals the length of GeneratedJsonAdapter(GiftLuckJson).
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GiftLuckJson").append(')')
  }

  override fun fromJson(reader: JsonReader): GiftLuckJson {
    reader.beginObject()
    var member_: MemberJson? = null
    // Starts with every bit set, and each key read clears its own bit (member 1, back_coins 2,
    // rate 4, show_banner 8, lucky_level 16, max_rate 32), so any bit still set marks a key
    // missing from the JSON.
    var mask0 = -1
    var back_coins_: Long? = null
    var rate_: Int = 0
    var show_banner_: Boolean? = null
    var lucky_level_: Int? = null
    var max_rate_: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          member_ = nullableMemberJsonAdapter.fromJson(reader)
          // $mask = $mask and (1 inv)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          back_coins_ = nullableLongAdapter.fromJson(reader)
          // $mask = $mask and (2 inv)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          // rate is a non-null Int, so an explicit JSON null fails here instead of falling back to
          // the default.
          rate_ = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("rate", "rate", reader)
          // $mask = $mask and (4 inv)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          show_banner_ = nullableBooleanAdapter.fromJson(reader)
          // $mask = $mask and (8 inv)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          lucky_level_ = nullableIntAdapter.fromJson(reader)
          // $mask = $mask and (16 inv)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          max_rate_ = nullableIntAdapter.fromJson(reader)
          // $mask = $mask and (32 inv)
          mask0 = mask0 and (32.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all six keys present the low six bits are cleared, and -1 and not 63 gives -64. With
    // only member and rate, bits 2, 8, 16 and 32 stay set, so the reflective path runs.
    return if (mask0 == -64) {
      // Single-call constructor
      GiftLuckJson(
          member = member_,
          back_coins = back_coins_,
          rate = rate_,
          show_banner = show_banner_,
          lucky_level = lucky_level_,
          max_rate = max_rate_
      )
    } else {
      // Reflective variant, prefer the single-call constructor
      val localConstructor: Constructor<GiftLuckJson> = this.constructorRef ?:
          GiftLuckJson::class.java.getDeclaredConstructor(MemberJson::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType, Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }

      // The six values are followed by the mask and a null marker, and the constructor applies the
      // class default to each parameter whose bit is still set.
      val result: GiftLuckJson = localConstructor.newInstance(
          member_,
          back_coins_,
          rate_,
          show_banner_,
          lucky_level_,
          max_rate_,
          mask0,
          // DefaultConstructorMarker
          null
      )
      result
    }
  }

  override fun toJson(writer: JsonWriter, value_: GiftLuckJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all six names even when their values are null, in the same order as options.
    writer.beginObject()
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("back_coins")
    nullableLongAdapter.toJson(writer, value_.back_coins)
    writer.name("rate")
    intAdapter.toJson(writer, value_.rate)
    writer.name("show_banner")
    nullableBooleanAdapter.toJson(writer, value_.show_banner)
    writer.name("lucky_level")
    nullableIntAdapter.toJson(writer, value_.lucky_level)
    writer.name("max_rate")
    nullableIntAdapter.toJson(writer, value_.max_rate)
    writer.endObject()
  }
}
