/*
 * Converts SpecialGiftJson to and from a JSON object with id, chips and icon. id and chips go
 * through a non-null Long adapter, and a JSON null for either throws. icon goes through a nullable
 * String adapter. Only id and chips clear bits in the mask, so the direct constructor runs
 * whenever both appear, whatever happens with icon. Otherwise the cached defaults constructor is
 * called reflectively with the mask. toJson writes all three fields.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SpecialGiftJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SpecialGiftJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "chips", "icon")

  /**
   * One non-null Long adapter serves both id and chips.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  @Volatile
  private var constructorRef: Constructor<SpecialGiftJson>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SpecialGiftJson").append(')')
  }

  override fun fromJson(reader: JsonReader): SpecialGiftJson {
    // id and chips start at 0L, so the non-null assertions below cannot fail. If a key is missing,
    // its mask bit stays set instead.
    var id: Long? = 0L
    var chips: Long? = 0L
    var icon: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here fails with unexpectedNull, naming the field, rather than being
          // stored.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          chips = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chips", "chips",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // icon clears no mask bit, so its presence never changes which constructor runs.
        2 -> icon = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"id":1,"chips":5} clears bits 0 and 1, giving 0xfffffffc, and icon stays null.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SpecialGiftJson(
          id!!,
          chips!!,
          icon
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SpecialGiftJson> = this.constructorRef ?:
          SpecialGiftJson::class.java.getDeclaredConstructor(Long::class.java, Long::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Bit 2 of the mask is still set at this point, because icon never clears it.
      return localConstructor.newInstance(
          id,
          chips,
          icon,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SpecialGiftJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("chips")
    longAdapter.toJson(writer, value_.chips)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.endObject()
  }
}
