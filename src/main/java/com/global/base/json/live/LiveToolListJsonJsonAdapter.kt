/*
 * Converts LiveToolListJson to and from a JSON object with the keys play_list, activity_list and
 * tool_list, each an ArrayList of LiveToolFunctionJson. fromJson reads the known keys through one
 * shared list adapter and skips any other key. It always calls the constructor with all three
 * values, so an absent key becomes null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LiveToolListJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LiveToolListJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("play_list", "activity_list",
      "tool_list")

  /**
   * One adapter serves all three keys because they share a type, and it is built once per adapter
   * instance.
   */
  private val nullableArrayListOfLiveToolFunctionJsonAdapter: JsonAdapter<ArrayList<LiveToolFunctionJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, LiveToolFunctionJson::class.java), emptySet(), "play_list")

  override fun toString(): String = "GeneratedJsonAdapter(LiveToolListJson)"

  override fun fromJson(reader: JsonReader): LiveToolListJson {
    var play_list: ArrayList<LiveToolFunctionJson>? = null
    var activity_list: ArrayList<LiveToolFunctionJson>? = null
    var tool_list: ArrayList<LiveToolFunctionJson>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Branch numbers follow the options order: 0 play_list, 1 activity_list, 2 tool_list. A
      // repeated key is read again and the later value wins.
      when (reader.selectName(options)) {
        0 -> play_list = nullableArrayListOfLiveToolFunctionJsonAdapter.fromJson(reader)
        1 -> activity_list = nullableArrayListOfLiveToolFunctionJsonAdapter.fromJson(reader)
        2 -> tool_list = nullableArrayListOfLiveToolFunctionJsonAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LiveToolListJson(
        play_list = play_list,
        activity_list = activity_list,
        tool_list = tool_list
    )
  }

  /**
   * Writes the three names in a fixed order even when a list is null; the writer's serializeNulls
   * setting decides whether such null pairs reach the output.
   */
  override fun toJson(writer: JsonWriter, value_: LiveToolListJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("play_list")
    nullableArrayListOfLiveToolFunctionJsonAdapter.toJson(writer, value_.play_list)
    writer.name("activity_list")
    nullableArrayListOfLiveToolFunctionJsonAdapter.toJson(writer, value_.activity_list)
    writer.name("tool_list")
    nullableArrayListOfLiveToolFunctionJsonAdapter.toJson(writer, value_.tool_list)
    writer.endObject()
  }
}
