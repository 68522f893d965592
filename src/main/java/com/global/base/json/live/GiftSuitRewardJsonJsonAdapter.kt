/*
 * Reads and writes GiftSuitRewardJson as a JSON object with the keys msg, img, count and type.
 * fromJson keeps one local per key and clears that key's bit in mask0 as the key arrives, skipping
 * keys it does not know. If all four keys were seen, it calls the plain constructor. Otherwise it
 * calls Kotlin's synthetic defaults constructor with the mask, so unseen parameters take their
 * declared defaults. That constructor is found by reflection once and kept in constructorRef, and
 * toJson writes all four keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftSuitRewardJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftSuitRewardJson>() {
  /**
   * This order fixes the indices selectName returns: 0 msg, 1 img, 2 count, 3 type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "img", "count", "type")

  /**
   * One String adapter serves both msg and img.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  /**
   * Boxed Int type, so a JSON null reads as null instead of failing; serves count and type.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "count")

  /**
   * Volatile so a constructor cached by one thread is seen by others; two threads racing only
   * repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<GiftSuitRewardJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(GiftSuitRewardJson)"

  override fun fromJson(reader: JsonReader): GiftSuitRewardJson {
    var msg: String? = null
    var img: String? = null
    var count: Int? = null
    var type: Int? = null
    // All bits start set, and key i clears bit i. Bits still set in the low four tell the defaults
    // constructor which parameters to default. Example: reading msg then count gives 0xffffffff
    // and 0xfffffffe and 0xfffffffb = 0xfffffffa, so img and type get defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the key's index in options, or -1 for any other key.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null still clears the bit, so an explicit null replaces the class default with
          // null.
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          img = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          type = nullableIntAdapter.fromJson(reader)
          // Each case clears its own bit, 1 shl index; type is index 3, so the constant is the
          // inverse of 0x8.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Drops the unknown key together with its whole value, nested objects and arrays
          // included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 has exactly bits 0 to 3 cleared, which happens only when every key appeared, so
    // no default is needed. A repeated key clears the same bit again and its later value wins.
    if (mask0 == 0xfffffff0.toInt()) {
      return GiftSuitRewardJson(
          msg = msg,
          img = img,
          count = count,
          type = type
      )
    } else {
      // The signature is the four parameter types, then an int mask, then the marker class,
      // matching Kotlin's synthetic defaults constructor.
      val localConstructor: Constructor<GiftSuitRewardJson> = this.constructorRef ?:
          GiftSuitRewardJson::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              Int::class.javaObjectType,
              Int::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // The trailing null fills the marker slot. Example: input {"msg":"a"} leaves mask0 at
      // 0xfffffffe, so img, count and type come from the class defaults.
      return localConstructor.newInstance(
          msg,
          img,
          count,
          type,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GiftSuitRewardJson?) {
    // A null reward cannot be written as an object; a caller wanting null output wraps the adapter
    // with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is named even when its value is null; whether the null is emitted depends on the
    // writer's serializeNulls setting.
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("img")
    nullableStringAdapter.toJson(writer, value_.img)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
