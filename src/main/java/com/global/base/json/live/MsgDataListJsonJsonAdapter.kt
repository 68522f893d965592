/*
 * Converts MsgDataListJson to and from a JSON object with a single "list" key, delegating the
 * whole array to a List<MsgDataRootJson> adapter obtained from Moshi.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MsgDataListJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MsgDataListJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("list")

  private val nullableListOfMsgDataRootJsonAdapter:
      JsonAdapter<List<MsgDataRootJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MsgDataRootJson::class.java),
          emptySet(), "list")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MsgDataListJson").append(')') }

  override fun fromJson(reader: JsonReader): MsgDataListJson {
    var list: List<MsgDataRootJson>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "list" and -1 for any other key; a repeated "list" key keeps the
      // later value, and an absent one leaves list null.
      when (reader.selectName(options)) {
        0 -> list = nullableListOfMsgDataRootJsonAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MsgDataListJson(
        list = list
    )
  }

  override fun toJson(writer: JsonWriter, value_: MsgDataListJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    // The "list" key is written even when value_.list is null, so output always carries it.
    nullableListOfMsgDataRootJsonAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
