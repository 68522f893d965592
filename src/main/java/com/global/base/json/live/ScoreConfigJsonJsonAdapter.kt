/*
 * Reads and writes ScoreConfigJson, which has one key, samples_per_sec. fromJson reads the value
 * as a nullable Int and uses mask0 to tell a missing key from a present one, so only a missing key
 * falls back to the declared default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScoreConfigJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ScoreConfigJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("samples_per_sec")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "samples_per_sec")

  @Volatile
  private var constructorRef: Constructor<ScoreConfigJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ScoreConfigJson)"

  override fun fromJson(reader: JsonReader): ScoreConfigJson {
    var samples_per_sec: Int? = null
    // Starts with all bits set; seeing samples_per_sec clears bit 0, giving 0xfffffffe, even when
    // the value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          samples_per_sec = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"samples_per_sec": 20} yields 0xfffffffe and uses the plain constructor; {} leaves
    // mask0 at -1, so the reflected constructor receives mask -1 and applies the default.
    if (mask0 == 0xfffffffe.toInt()) {
      return ScoreConfigJson(
          samples_per_sec = samples_per_sec
      )
    } else {
      val localConstructor: Constructor<ScoreConfigJson> = this.constructorRef ?:
          ScoreConfigJson::class.java.getDeclaredConstructor(
              Int::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          samples_per_sec,
          mask0,
          null
      )
    }
  }

  /**
   * A null value_ throws NullPointerException; otherwise the single key is written.
   */
  override fun toJson(writer: JsonWriter, value_: ScoreConfigJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("samples_per_sec")
    nullableIntAdapter.toJson(writer, value_.samples_per_sec)
    writer.endObject()
  }
}
