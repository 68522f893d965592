/*
 * Reads and writes SearchDataJson's single list key as an ArrayList of SearchItemJson. No key mask
 * is kept, so a missing or null list reaches the constructor as null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.ArrayList

class SearchDataJsonJsonAdapter(moshi: Moshi) : JsonAdapter<SearchDataJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("list")

  /**
   * The parameterized ArrayList<SearchItemJson> type makes each element decode through the
   * SearchItemJson adapter that Moshi resolves.
   */
  private val nullableArrayListOfSearchItemJsonAdapter: JsonAdapter<ArrayList<SearchItemJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, SearchItemJson::class.java), emptySet(), "list")

  override fun toString(): String = "GeneratedJsonAdapter(SearchDataJson)"

  override fun fromJson(reader: JsonReader): SearchDataJson {
    var list: ArrayList<SearchItemJson>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> list = nullableArrayListOfSearchItemJsonAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SearchDataJson(
        list = list
    )
  }

  /**
   * A null value_ throws; otherwise "list" is written with the same list adapter used for reading.
   */
  override fun toJson(writer: JsonWriter, value_: SearchDataJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    nullableArrayListOfSearchItemJsonAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
