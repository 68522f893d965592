/*
 * Reads and writes RewardGoodsListJson as a JSON object with the keys goods_list and coins. It
 * uses a list adapter for GoodsInfoJson elements and a Long adapter, both taken from Moshi.
 * fromJson accepts the keys in any order, skips unknown ones and uses a two-bit mask to record
 * which keys were present. toJson writes both keys. The defaults constructor is looked up only
 * when a key is missing, and is then kept in constructorRef.
 */
package com.global.base.json.gift

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class RewardGoodsListJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RewardGoodsListJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("goods_list", "coins")

  /**
   * Built from a parameterized type, so each array element is read and written with the adapter
   * Moshi resolves for GoodsInfoJson.
   */
  private val nullableListOfGoodsInfoJsonAdapter: JsonAdapter<MutableList<GoodsInfoJson>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, GoodsInfoJson::class.java),
      emptySet(), "goods_list")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "coins")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RewardGoodsListJson").append(')') }

  @Volatile
  private var constructorRef: Constructor<RewardGoodsListJson>? = null

  override fun fromJson(reader: JsonReader): RewardGoodsListJson? {
    var goods_list: MutableList<GoodsInfoJson>? = null
    var coins: Long? = null
    // Bit 0x1 stands for goods_list and bit 0x2 for coins. A bit that stays set means that key was
    // not seen.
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
          goods_list = nullableListOfGoodsInfoJsonAdapter.fromJson(reader)
          // Cleared even for an explicit JSON null, so a null list still counts as present.
          mask0 = mask0 and (0x00000001).inv()
        }
        1 -> {
          coins = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000002).inv()
        }
      }
    }
    reader.endObject()
    // For example, {"coins":5} leaves mask0 = ~0x2 with bit 0x1 still set. That does not equal
    // ~0x3, so goods_list takes its default of null through the reflective path.
    if (mask0 == 0x00000003.inv()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RewardGoodsListJson(
        goods_list,
        coins
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val constructor = this.constructorRef ?:
          RewardGoodsListJson::class.java.getDeclaredConstructor(
          MutableList::class.java,
          Long::class.javaObjectType,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask and the null marker match the Integer.TYPE and marker parameters requested from
      // getDeclaredConstructor.
      return constructor.newInstance(
          goods_list,
          coins,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RewardGoodsListJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always named, in this order. A null value is handed to its adapter like any
    // other.
    writer.beginObject()
    writer.name("goods_list")
    nullableListOfGoodsInfoJsonAdapter.toJson(writer, value_.goods_list)
    writer.name("coins")
    nullableLongAdapter.toJson(writer, value_.coins)
    writer.endObject()
  }
}
