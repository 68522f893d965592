/*
 * Converts GiftSuitMedalJson to and from JSON, where all four fields are required and must be
 * non-null. Unlike adapters with optional fields, it needs no presence mask and no reflective
 * constructor, because a null value or a missing key throws instead. toJson writes the four keys
 * in fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GiftSuitMedalJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftSuitMedalJson>() {
  /**
   * Index order here must match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("img", "avatar", "level",
      "max_level")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "img")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "level")

  /**
   * 39 is the exact result length: a 21-character prefix, a 17-character name and one parenthesis.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("GiftSuitMedalJson").append(')') }

  public override fun fromJson(reader: JsonReader): GiftSuitMedalJson {
    var img: String? = null
    var avatar: String? = null
    var level: Int? = null
    var max_level: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The elvis check raises an error that names the field and the reader's current path.
        0 -> img = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("img", "img", reader)
        1 -> avatar = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("avatar", "avatar", reader)
        2 -> level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level",
            reader)
        3 -> max_level = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("max_level", "max_level", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in argument order, so when several are absent the error names img
    // first, then avatar, level and max_level.
    return GiftSuitMedalJson(
        img = img ?: throw Util.missingProperty("img", "img", reader),
        avatar = avatar ?: throw Util.missingProperty("avatar", "avatar", reader),
        level = level ?: throw Util.missingProperty("level", "level", reader),
        max_level = max_level ?: throw Util.missingProperty("max_level", "max_level", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GiftSuitMedalJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("img")
    stringAdapter.toJson(writer, value_.img)
    writer.name("avatar")
    stringAdapter.toJson(writer, value_.avatar)
    writer.name("level")
    intAdapter.toJson(writer, value_.level)
    writer.name("max_level")
    intAdapter.toJson(writer, value_.max_level)
    writer.endObject()
  }
}
