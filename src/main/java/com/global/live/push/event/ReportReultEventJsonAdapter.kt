/*
 * Reads and writes a ReportReultEvent as a JSON object with one integer field, "count", using
 * Moshi's own Int adapter for the value. While reading, unknown fields are skipped and a JSON null
 * count is rejected. A missing count leaves the value the ReportReultEvent constructor sets.
 */
package com.global.live.push.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReportReultEventJsonAdapter(moshi: Moshi) : JsonAdapter<ReportReultEvent>() {
  /**
   * selectName returns 0 when the current name is "count" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  override fun toString(): String =
      StringBuilder(38).apply {
        append("GeneratedJsonAdapter(")
        append("ReportReultEvent")
        append(')')
      }.toString()

  override fun fromJson(reader: JsonReader): ReportReultEvent {
    var count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null raises JsonDataException, so only a number or an absent key gets
        // through.
        0 -> count = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("count", "count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ReportReultEvent().apply {
      // If "count" never appeared, the local stays null and the field keeps its constructor
      // default.
      this.count = count ?: this.count
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReportReultEvent?) {
    // Null values are refused here, so writing a nullable event needs the adapter wrapped with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
