/*
 * Reads and writes QuickMsgListJson with Moshi. It keeps no key mask: an absent key leaves its
 * local null, and that null goes straight into the constructor, so any declared defaults of
 * QuickMsgListJson are not applied here.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class QuickMsgListJsonJsonAdapter(moshi: Moshi) : JsonAdapter<QuickMsgListJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("switch_status", "list")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "switch_status")

  /**
   * The parameterized List<QuickMsgJson> type makes Moshi decode each element with the adapter it
   * resolves for QuickMsgJson.
   */
  private val nullableListOfQuickMsgJsonAdapter: JsonAdapter<List<QuickMsgJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuickMsgJson::class.java), emptySet(), "list")

  override fun toString(): String = "GeneratedJsonAdapter(QuickMsgListJson)"

  override fun fromJson(reader: JsonReader): QuickMsgListJson {
    var switch_status: Int? = null
    var list: List<QuickMsgJson>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> switch_status = nullableIntAdapter.fromJson(reader)
        1 -> list = nullableListOfQuickMsgJsonAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return QuickMsgListJson(
        switch_status = switch_status,
        list = list
    )
  }

  /**
   * A null value_ throws, so a caller holding a possibly null object must use nullSafe(). Both
   * keys are written in order, and how a null field appears depends on the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value_: QuickMsgListJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("switch_status")
    nullableIntAdapter.toJson(writer, value_.switch_status)
    writer.name("list")
    nullableListOfQuickMsgJsonAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
