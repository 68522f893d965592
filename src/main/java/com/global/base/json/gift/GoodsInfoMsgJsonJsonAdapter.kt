/*
 * Converts GoodsInfoMsgJson to and from a JSON object with the keys from_mid, to_mid, cnt and
 * goods. Each value is handed to a Moshi adapter that is fetched once, in the constructor.
 * fromJson accepts the keys in any order, skips unknown ones and keeps a bitmask of which of the
 * four keys it saw. toJson always writes all four keys in a fixed order. The only mutable state is
 * the cached constructor reference, which fromJson fills when it first needs it.
 */
package com.global.base.json.gift

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class GoodsInfoMsgJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GoodsInfoMsgJson>() {
  /**
   * The order here sets the index that selectName returns and that the branches in fromJson match:
   * 0 from_mid, 1 to_mid, 2 cnt, 3 goods.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("from_mid", "to_mid", "cnt",
      "goods")

  /**
   * Shared by from_mid and to_mid. It uses the boxed Long type so a JSON null can be read as null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "from_mid")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "cnt")

  private val nullableGoodsInfoJsonAdapter: JsonAdapter<GoodsInfoJson?> =
      moshi.adapter(GoodsInfoJson::class.java, emptySet(), "goods")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("GoodsInfoMsgJson").append(')') }

  /**
   * Holds the defaults constructor once it has been looked up. Volatile, so a reference stored by
   * one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<GoodsInfoMsgJson>? = null

  override fun fromJson(reader: JsonReader): GoodsInfoMsgJson? {
    var from_mid: Long? = null
    var to_mid: Long? = null
    var cnt: Int? = null
    var goods: GoodsInfoJson? = null
    // Starts with every bit set. Each key that is read clears its own bit, so any bit still set
    // marks a key missing from the input.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          from_mid = nullableLongAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null counts as
          // present.
          mask0 = mask0 and (0x00000001).inv()
        }
        1 -> {
          to_mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000002).inv()
        }
        2 -> {
          cnt = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000004).inv()
        }
        3 -> {
          goods = nullableGoodsInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000008).inv()
        }
      }
    }
    reader.endObject()
    // True only when all four keys were seen. For example, input with only from_mid and goods
    // leaves mask0 = ~0x9, with bits 0x2 and 0x4 still set. The else branch then runs, and to_mid
    // and cnt take their defaults, which are null.
    if (mask0 == 0x0000000f.inv()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GoodsInfoMsgJson(
        from_mid,
        to_mid,
        cnt,
        goods
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val constructor = this.constructorRef ?: GoodsInfoMsgJson::class.java.getDeclaredConstructor(
          Long::class.javaObjectType,
          Long::class.javaObjectType,
          Int::class.javaObjectType,
          GoodsInfoJson::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The trailing mask tells the constructor which parameters to default, and the null fills
      // the marker slot.
      return constructor.newInstance(
          from_mid,
          to_mid,
          cnt,
          goods,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GoodsInfoMsgJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is named, even when its value is null. Whether a null pair appears in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("from_mid")
    nullableLongAdapter.toJson(writer, value_.from_mid)
    writer.name("to_mid")
    nullableLongAdapter.toJson(writer, value_.to_mid)
    writer.name("cnt")
    nullableIntAdapter.toJson(writer, value_.cnt)
    writer.name("goods")
    nullableGoodsInfoJsonAdapter.toJson(writer, value_.goods)
    writer.endObject()
  }
}
