/*
 * Turns a JSON object into SendGiftUserInfoJson and back, handing each field to a nested Moshi
 * adapter. fromJson records which of the two keys appeared in a bit mask. It then calls either the
 * plain constructor or the cached synthetic defaults constructor, which fills absent fields from
 * their declared defaults. toJson always writes both names in a fixed order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [SendGiftUserInfoJson].
 */
class SendGiftUserInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<SendGiftUserInfoJson>() {
  /**
   * selectName returns the position in this list, so the order here must match the case numbers in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("member",
      "gift_sum_cost")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "gift_sum_cost")

  /**
   * Filled on first use and shared across calls; if two threads race, both only repeat the same
   * reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SendGiftUserInfoJson>? = null

  override fun toString(): String =
      buildString(42) {
        append("GeneratedJsonAdapter(").append("SendGiftUserInfoJson").append(')')
      }

  override fun fromJson(reader: JsonReader): SendGiftUserInfoJson? {
    var member: MemberJson? = null
    var gift_sum_cost: Long? = null
    // Every bit starts set; bit 0 is cleared when "member" is read and bit 1 when "gift_sum_cost"
    // is read, so a set bit marks a parameter that should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          gift_sum_cost = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both keys present the mask is 0xfffffffc; with only "member" it stays 0xfffffffe, bit 1
    // is still set, and the reflective path is taken so gift_sum_cost gets its default.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters have defaults, call the constructor with just the ones who don't to take advantage of
      // the default values
      SendGiftUserInfoJson(
          member = member,
          gift_sum_cost = gift_sum_cost
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SendGiftUserInfoJson> = this.constructorRef ?:
          SendGiftUserInfoJson::class.java.getDeclaredConstructor(MemberJson::class.java,
          Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the constructor marker slot; mask0 tells the synthetic constructor
      // which arguments to replace with defaults.
      localConstructor.newInstance(
          member,
          gift_sum_cost,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SendGiftUserInfoJson?) {
    if (value_ == null) {
      // A null model is refused here; callers that need JSON null must use the nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("gift_sum_cost")
    nullableLongAdapter.toJson(writer, value_.gift_sum_cost)
    writer.endObject()
  }
}
