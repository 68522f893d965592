/*
 * Converts between JSON objects and GiftLuckyMarqueeJson with Moshi, reading and writing the
 * single key list as a List of MarqueeItem. fromJson tracks with a one-bit mask whether list
 * appeared. It then uses either the plain constructor or a cached reflective one that applies the
 * default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftLuckyMarqueeJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftLuckyMarqueeJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("list")

  /**
   * Built from a parameterized List of MarqueeItem type, so each element goes through the adapter
   * Moshi supplies for MarqueeItem.
   */
  private val nullableListOfMarqueeItemAdapter: JsonAdapter<List<MarqueeItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MarqueeItem::class.java),
      emptySet(), "list")

  @Volatile
  private var constructorRef: Constructor<GiftLuckyMarqueeJson>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GiftLuckyMarqueeJson").append(')')
  }

  override fun fromJson(reader: JsonReader): GiftLuckyMarqueeJson {
    reader.beginObject()
    var list_: List<MarqueeItem>? = null
    // Bit 1 stays set until list is read.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          list_ = nullableListOfMarqueeItemAdapter.fromJson(reader)
          // $mask = $mask and (1 inv)
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 and not 1 gives -2, so a present key, even one with a null value, takes the plain
    // constructor. An absent key takes the reflective one, which leaves list at its default.
    return if (mask0 == -2) {
      // Single-call constructor
      GiftLuckyMarqueeJson(
          list = list_
      )
    } else {
      // Reflective variant, prefer the single-call constructor
      val localConstructor: Constructor<GiftLuckyMarqueeJson> = this.constructorRef ?:
          GiftLuckyMarqueeJson::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Stores the looked-up constructor so later objects that lack list reuse it.
        this.constructorRef = it
      }

      val result: GiftLuckyMarqueeJson = localConstructor.newInstance(
          list_,
          mask0,
          // DefaultConstructorMarker
          null
      )
      result
    }
  }

  override fun toJson(writer: JsonWriter, value_: GiftLuckyMarqueeJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    nullableListOfMarqueeItemAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
