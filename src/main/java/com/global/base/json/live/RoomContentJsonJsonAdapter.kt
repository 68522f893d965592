/*
 * Converts RoomContentJson to and from a JSON object with optional title and content strings, both
 * handled by one nullable String adapter. Unknown keys are skipped. A missing key leaves its value
 * null, because the constructor always receives both arguments.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class RoomContentJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RoomContentJson>() {
  /**
   * selectName gives 0 for title, 1 for content and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "title")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RoomContentJson").append(')')
  }

  override fun fromJson(reader: JsonReader): RoomContentJson {
    var title: String? = null
    var content: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          content = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RoomContentJson(
      title = title,
      content = content
    )
  }

  override fun toJson(writer: JsonWriter, value_: RoomContentJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // With a JsonWriter that does not serialize nulls, a null title or content is left out of the
    // output.
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
