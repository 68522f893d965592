/*
 * Reads and writes SelectImagesJson for Moshi, with one nullable adapter per field type. fromJson
 * matches each key to an index in options, lets that field's adapter read the value, and clears
 * the field's bit in mask0; it skips unknown keys. When all four keys were seen it calls the
 * constructor directly. Otherwise it calls Kotlin's defaults constructor by reflection, caches
 * that constructor in constructorRef, and the unset fields get their declared defaults. toJson
 * writes the four names in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SelectImagesJsonJsonAdapter(moshi: Moshi) : JsonAdapter<SelectImagesJson>() {
  /**
   * The order here fixes the indexes selectName returns, 0 for singleSelected up to 3 for maxNum,
   * and these match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("singleSelected",
      "singleJumpEdit", "singleJumpEditW2H", "maxNum")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "singleSelected")

  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter(Float::class.javaObjectType, emptySet(), "singleJumpEditW2H")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "maxNum")

  @Volatile
  private var constructorRef: Constructor<SelectImagesJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SelectImagesJson)"

  override fun fromJson(reader: JsonReader): SelectImagesJson {
    var singleSelected: Boolean? = null
    var singleJumpEdit: Boolean? = null
    var singleJumpEditW2H: Float? = null
    var maxNum: Int? = null
    // Bit i set means field i was absent. A key that is present with a JSON null still clears its
    // bit, so the null wins over the declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          singleSelected = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          singleJumpEdit = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          singleJumpEditW2H = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          maxNum = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 are all cleared. If only maxNum was given, mask0 ends as
    // 0xfffffff7 and the else branch runs.
    if (mask0 == 0xfffffff0.toInt()) {
      return SelectImagesJson(
          singleSelected = singleSelected,
          singleJumpEdit = singleJumpEdit,
          singleJumpEditW2H = singleJumpEditW2H,
          maxNum = maxNum
      )
    } else {
      val localConstructor: Constructor<SelectImagesJson> = this.constructorRef ?:
          SelectImagesJson::class.java.getDeclaredConstructor(
              Boolean::class.javaObjectType,
              Boolean::class.javaObjectType,
              Float::class.javaObjectType,
              Int::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          singleSelected,
          singleJumpEdit,
          singleJumpEditW2H,
          maxNum,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SelectImagesJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("singleSelected")
    nullableBooleanAdapter.toJson(writer, value_.singleSelected)
    writer.name("singleJumpEdit")
    nullableBooleanAdapter.toJson(writer, value_.singleJumpEdit)
    writer.name("singleJumpEditW2H")
    nullableFloatAdapter.toJson(writer, value_.singleJumpEditW2H)
    writer.name("maxNum")
    nullableIntAdapter.toJson(writer, value_.maxNum)
    writer.endObject()
  }
}
