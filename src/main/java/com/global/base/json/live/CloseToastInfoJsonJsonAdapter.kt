/*
 * Reads and writes CloseToastInfoJson as a JSON object with the keys top_text, bottom_text, icon
 * and countdown. fromJson matches each key against a prebuilt options table and decodes its value
 * with a nullable String or Int adapter from the Moshi instance. It builds the object only after
 * the whole JSON object has been read. toJson writes the same four keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CloseToastInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<CloseToastInfoJson>() {
  /**
   * The position of each name here is the branch number taken in fromJson's when, so this order
   * must stay in step with those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("top_text", "bottom_text", "icon",
      "countdown")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "top_text")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "countdown")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CloseToastInfoJson").append(')') }

  override fun fromJson(reader: JsonReader): CloseToastInfoJson {
    var top_text: String? = null
    var bottom_text: String? = null
    var icon: String? = null
    // A key absent from the JSON leaves its local at null, and that null is passed to the
    // constructor; if a key repeats, its last value wins.
    var countdown: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> top_text = nullableStringAdapter.fromJson(reader)
        1 -> bottom_text = nullableStringAdapter.fromJson(reader)
        2 -> icon = nullableStringAdapter.fromJson(reader)
        3 -> countdown = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CloseToastInfoJson(
        top_text = top_text,
        bottom_text = bottom_text,
        icon = icon,
        countdown = countdown
    )
  }

  override fun toJson(writer: JsonWriter, value_: CloseToastInfoJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("top_text")
    nullableStringAdapter.toJson(writer, value_.top_text)
    writer.name("bottom_text")
    nullableStringAdapter.toJson(writer, value_.bottom_text)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("countdown")
    nullableIntAdapter.toJson(writer, value_.countdown)
    writer.endObject()
  }
}
