/*
 * Reads and writes ScoreSheetJson with Moshi: show as a nullable Boolean and feedback_url as a
 * nullable String. fromJson skips unknown keys, notes the keys it has seen in mask0, and builds
 * through the plain constructor only when both keys appeared.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScoreSheetJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ScoreSheetJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("show", "feedback_url")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "show")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "feedback_url")

  @Volatile
  private var constructorRef: Constructor<ScoreSheetJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ScoreSheetJson)"

  override fun fromJson(reader: JsonReader): ScoreSheetJson {
    var show: Boolean? = null
    var feedback_url: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          show = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          feedback_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The skipName above is needed because selectName leaves an unmatched name unread;
          // skipValue then discards the value, nested objects and arrays included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"show": true} leaves 0xfffffffd with bit 1 still set, so the else branch runs and
    // feedback_url takes its default; reading both keys gives 0xfffffffc.
    if (mask0 == 0xfffffffc.toInt()) {
      return ScoreSheetJson(
          show = show,
          feedback_url = feedback_url
      )
    } else {
      val localConstructor: Constructor<ScoreSheetJson> = this.constructorRef ?:
          ScoreSheetJson::class.java.getDeclaredConstructor(
              Boolean::class.javaObjectType,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          show,
          feedback_url,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ScoreSheetJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("show")
    nullableBooleanAdapter.toJson(writer, value_.show)
    writer.name("feedback_url")
    nullableStringAdapter.toJson(writer, value_.feedback_url)
    writer.endObject()
  }
}
