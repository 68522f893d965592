/*
 * Reads and writes BlindOpenGiftJson as a JSON object with the keys gift_id and gift_list.
 * fromJson matches each name against options by index and hands the value to one of two child
 * adapters. Unknown keys are skipped, and a missing key leaves its field null. toJson always
 * writes both keys, including null values, through the same adapters.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("NAME_SHADOWING", "DEPRECATION", "UNCHECKED_CAST", "USELESS_CAST", "REDUNDANT_VISIBILITY_MODIFIER")
class BlindOpenGiftJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BlindOpenGiftJson>() {

  /**
   * The index order here must match the when branches in fromJson: 0 is gift_id and 1 is
   * gift_list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gift_id",
      "gift_list")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "gift_id")

  /**
   * Built from a parameterized ArrayList<GiftJson> type, so each element is decoded through
   * Moshi's GiftJson adapter.
   */
  private val nullableArrayListOfGiftJsonAdapter: JsonAdapter<ArrayList<GiftJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, GiftJson::class.java),
      emptySet(), "gift_list")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BlindOpenGiftJson").append(')') }

  override fun fromJson(reader: JsonReader): BlindOpenGiftJson {
    var gift_id: Long? = null
    var gift_list: ArrayList<GiftJson>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> gift_id = nullableLongAdapter.fromJson(reader)
        1 -> gift_list = nullableArrayListOfGiftJsonAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BlindOpenGiftJson(
        gift_id = gift_id,
        gift_list = gift_list
    )
  }

  override fun toJson(writer: JsonWriter, value_: BlindOpenGiftJson?) {
    // A null top-level value throws instead of writing JSON null, so callers that need null must
    // wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name(  "gift_id")
    nullableLongAdapter.toJson(writer, value_.gift_id)
    writer.name(  "gift_list")
    nullableArrayListOfGiftJsonAdapter.toJson(writer, value_.gift_list)
    writer.endObject()
  }
}
