/*
 * Reads and writes QuestionJson with Moshi. fromJson matches each key by its index in options,
 * decodes id and question through the delegate adapters, and records in mask0 which keys appeared.
 * When both keys are present it calls the plain constructor; otherwise it calls the reflected
 * defaults constructor, so missing keys take their declared defaults.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuestionJsonJsonAdapter(moshi: Moshi) : JsonAdapter<QuestionJson>() {
  /**
   * selectName returns a key's position in this list, so 0 means id and 1 means question, and the
   * when branches below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "question")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "question")

  @Volatile
  private var constructorRef: Constructor<QuestionJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(QuestionJson)"

  override fun fromJson(reader: JsonReader): QuestionJson {
    var id: Int? = null
    var question: String? = null
    // Every bit starts set, and each key that appears clears its bit even when its JSON value is
    // null, so an explicit null is kept instead of being replaced by the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          question = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: reading both keys applies 0xfffffffe and 0xfffffffd, which gives 0xfffffffc; if
    // question is absent, mask0 stays 0xfffffffe and the else branch runs.
    if (mask0 == 0xfffffffc.toInt()) {
      return QuestionJson(
          id = id,
          question = question
      )
    } else {
      val localConstructor: Constructor<QuestionJson> = this.constructorRef ?:
          QuestionJson::class.java.getDeclaredConstructor(
              Int::class.javaObjectType,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          question,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: QuestionJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("question")
    nullableStringAdapter.toJson(writer, value_.question)
    writer.endObject()
  }
}
