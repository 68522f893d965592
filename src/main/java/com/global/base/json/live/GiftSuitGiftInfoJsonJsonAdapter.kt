/*
 * Moves GiftSuitGiftInfoJson to and from a JSON object with the keys img, avatar, count and
 * status. During reading, each matched key is decoded and its bit is cleared in a mask. Unknown
 * keys are skipped with their values. After endObject, a full mask selects the plain constructor.
 * Any missing key selects the synthetic defaults constructor, which is looked up once and cached.
 * Writing always emits the same four keys in order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftSuitGiftInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftSuitGiftInfoJson>() {
  /**
   * The position of each name must line up with its bit in the mask and its argument slot in the
   * constructor.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("img", "avatar", "count", "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "img")

  /**
   * Serves both count and status, although it is requested under the count name.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "count")

  /**
   * Volatile publishes the looked-up constructor to other threads. A race at worst repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<GiftSuitGiftInfoJson>? = null

  /**
   * 42 characters: the 21-character prefix, the 20-character class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GiftSuitGiftInfoJson").append(')')
  }

  override fun fromJson(reader: JsonReader): GiftSuitGiftInfoJson {
    var img: String? = null
    var avatar: String? = null
    var count: Int? = null
    var status: Int? = null
    // Starting at -1 means every bit counts as missing until its key is read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          img = nullableStringAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          status = nullableIntAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0 to 3 clear gives 0xfffffff0. Example: img and count alone leave 0xfffffffa, so avatar
    // and status fall back to their null defaults.
    return if (mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      GiftSuitGiftInfoJson(
          img = img,
          avatar = avatar,
          count = count,
          status = status
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (that includes a mask for which fields are set)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftSuitGiftInfoJson> = this.constructorRef ?:
          GiftSuitGiftInfoJson::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask tells the constructor which arguments to replace with defaults. The final null
      // fills the marker slot.
      localConstructor.newInstance(
          img,
          avatar,
          count,
          status,
          mask,
          null
      )
    }
  }

  /**
   * All four keys are written even when their values are null.
   */
  override fun toJson(writer: JsonWriter, value_: GiftSuitGiftInfoJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("img")
    nullableStringAdapter.toJson(writer, value_.img)

    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)

    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)

    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)

    writer.endObject()
  }
}
