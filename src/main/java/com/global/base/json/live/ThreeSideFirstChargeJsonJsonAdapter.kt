/*
 * Converts ThreeSideFirstChargeJson to and from a JSON object with one nullable coin value.
 * fromJson uses a one-bit mask to tell whether coin appeared. If it did, the primary constructor
 * is called; if not, the cached reflective default-arguments constructor supplies coin's declared
 * default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ThreeSideFirstChargeJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ThreeSideFirstChargeJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("coin")

  /**
   * Boxed Long type, matching the nullable coin property.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "coin")

  @Volatile
  private var constructorRef: Constructor<ThreeSideFirstChargeJson>? = null

  /**
   * 46 is 21 for the prefix plus 24 for the class name plus 1 for the parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ThreeSideFirstChargeJson").append(')') }

  override fun fromJson(reader: JsonReader): ThreeSideFirstChargeJson {
    reader.beginObject()
    var coin: Long? = null
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          coin = nullableLongAdapter.fromJson(reader)
          mask = mask and (1 shl 0).inv()
        }
      }
    }
    reader.endObject()
    // Reading coin clears bit 0, which gives 0xfffffffe. An input without coin leaves mask at -1
    // and goes to the reflective path.
    if (mask == 0xfffffffe.toInt()) {
      return ThreeSideFirstChargeJson(
        coin = coin
      )
    }
    val localConstructor: Constructor<ThreeSideFirstChargeJson> = constructorRef
        ?: ThreeSideFirstChargeJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    // The arguments are coin, the mask that marks which parameters to default, and null for the
    // DefaultConstructorMarker slot.
    return localConstructor.newInstance(coin, mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: ThreeSideFirstChargeJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("coin")
    nullableLongAdapter.toJson(writer, value_.coin)
    writer.endObject()
  }
}
