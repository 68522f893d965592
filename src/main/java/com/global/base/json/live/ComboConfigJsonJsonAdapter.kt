/*
 * Reads and writes ComboConfigJson as a JSON object with a single min key. fromJson records
 * whether min appeared in a bit mask. If it did, the primary constructor is called. If it did not,
 * a constructor that takes the mask is found by reflection, cached in constructorRef and invoked,
 * so the class's own default applies.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ComboConfigJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ComboConfigJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("min")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "min")

  /**
   * Volatile, so a constructor cached by one thread is seen by others; it stays null until an
   * object without min is read.
   */
  @Volatile
  private var constructorRef: Constructor<ComboConfigJson>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ComboConfigJson").append(')') }

  override fun fromJson(reader: JsonReader): ComboConfigJson {
    var min: Int? = null
    // Bits still set mark properties absent from the JSON, which take their defaults.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          min = nullableIntAdapter.fromJson(reader)
          // A JSON null still clears the bit, so an explicit null counts as present and is kept
          // instead of the default.
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bit 0 cleared is -2, which means min was read and the reflected path can be skipped.
    if (mask0 == -2) {
      return ComboConfigJson(
          min = min
      )
    }
    val localConstructor: Constructor<ComboConfigJson> = this.constructorRef
        ?: ComboConfigJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
    // mask0 fills the Int slot after min, and null fills the marker slot.
    return localConstructor.newInstance(min, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: ComboConfigJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("min")
    nullableIntAdapter.toJson(writer, value_.min)
    writer.endObject()
  }
}
