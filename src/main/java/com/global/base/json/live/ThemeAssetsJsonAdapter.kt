/*
 * Converts ThemeAssets to and from a JSON object of six nullable string fields, all read and
 * written through one shared String adapter. Unlike the adapters that keep a mask, fromJson always
 * calls the primary constructor directly. Any key missing from the input therefore becomes null
 * rather than a constructor default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ThemeAssetsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ThemeAssets>() {
  /**
   * Index order 0 to 5 must match the branches of the when in fromJson, because selectName returns
   * the position in this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("feed_title", "en_feed_title",
      "feed_icon", "feed_start_color", "feed_end_color", "constant_room_bg")

  /**
   * One adapter serves all six fields because they share the same type; "feed_title" is only the
   * label passed with the lookup.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "feed_title")

  /**
   * 33 is 21 for the prefix plus 11 for the class name plus 1 for the parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ThemeAssets").append(')') }

  override fun fromJson(reader: JsonReader): ThemeAssets {
    reader.beginObject()
    var feed_title: String? = null
    var en_feed_title: String? = null
    var feed_icon: String? = null
    var feed_start_color: String? = null
    var feed_end_color: String? = null
    var constant_room_bg: String? = null
    // A repeated key overwrites the earlier value, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> feed_title = nullableStringAdapter.fromJson(reader)
        1 -> en_feed_title = nullableStringAdapter.fromJson(reader)
        2 -> feed_icon = nullableStringAdapter.fromJson(reader)
        3 -> feed_start_color = nullableStringAdapter.fromJson(reader)
        4 -> feed_end_color = nullableStringAdapter.fromJson(reader)
        5 -> constant_room_bg = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return ThemeAssets(
      feed_title = feed_title,
      en_feed_title = en_feed_title,
      feed_icon = feed_icon,
      feed_start_color = feed_start_color,
      feed_end_color = feed_end_color,
      constant_room_bg = constant_room_bg
    )
  }

  override fun toJson(writer: JsonWriter, value_: ThemeAssets?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six keys are written in this fixed order, whatever order they were read in.
    writer.beginObject()
    writer.name("feed_title")
    nullableStringAdapter.toJson(writer, value_.feed_title)
    writer.name("en_feed_title")
    nullableStringAdapter.toJson(writer, value_.en_feed_title)
    writer.name("feed_icon")
    nullableStringAdapter.toJson(writer, value_.feed_icon)
    writer.name("feed_start_color")
    nullableStringAdapter.toJson(writer, value_.feed_start_color)
    writer.name("feed_end_color")
    nullableStringAdapter.toJson(writer, value_.feed_end_color)
    writer.name("constant_room_bg")
    nullableStringAdapter.toJson(writer, value_.constant_room_bg)
    writer.endObject()
  }
}
