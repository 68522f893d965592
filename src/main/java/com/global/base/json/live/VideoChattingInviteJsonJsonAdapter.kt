/*
 * Converts VideoChattingInviteJson to and from JSON with Moshi's streaming reader and writer. The
 * constructor builds the key table and three nullable delegate adapters once. fromJson matches
 * each key against that table, gathers the values in locals and builds the object at the end.
 * toJson names all eleven keys in a fixed order. Every field is optional on read.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoChattingInviteJsonJsonAdapter(moshi: Moshi) : JsonAdapter<VideoChattingInviteJson>() {
  /**
   * selectName returns an index into this list, so the order here must match the branch numbers in
   * fromJson. A new field needs both an appended name and a branch with the next index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("flag_icon", "age", "mid",
      "avatar", "is_enough_coins", "count_down", "cost_coins", "invite_id", "moment", "equip_type",
      "country")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "flag_icon")

  /**
   * javaObjectType asks Moshi for the boxed Integer adapter, which accepts JSON null; the
   * primitive int adapter would throw on it.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "age")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_enough_coins")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("VideoChattingInviteJson").append(')') }

  /**
   * A key missing from the input leaves its local at null. A key that appears twice keeps the
   * value read last.
   */
  override fun fromJson(reader: JsonReader): VideoChattingInviteJson {
    var flag_icon: String? = null
    var age: Int? = null
    var mid: Int? = null
    var avatar: String? = null
    var is_enough_coins: Boolean? = null
    var count_down: Int? = null
    var cost_coins: Int? = null
    var invite_id: String? = null
    var moment: String? = null
    var equip_type: String? = null
    var country: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> flag_icon = nullableStringAdapter.fromJson(reader)
        1 -> age = nullableIntAdapter.fromJson(reader)
        2 -> mid = nullableIntAdapter.fromJson(reader)
        3 -> avatar = nullableStringAdapter.fromJson(reader)
        4 -> is_enough_coins = nullableBooleanAdapter.fromJson(reader)
        5 -> count_down = nullableIntAdapter.fromJson(reader)
        6 -> cost_coins = nullableIntAdapter.fromJson(reader)
        7 -> invite_id = nullableStringAdapter.fromJson(reader)
        8 -> moment = nullableStringAdapter.fromJson(reader)
        9 -> equip_type = nullableStringAdapter.fromJson(reader)
        10 -> country = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // After the unknown name is skipped, its value must be skipped as well, or the next
          // hasNext and selectName would start in the middle of that entry.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Named arguments tie each local to its constructor parameter, so the order of the locals does
    // not matter here.
    return VideoChattingInviteJson(
        flag_icon = flag_icon,
        age = age,
        mid = mid,
        avatar = avatar,
        is_enough_coins = is_enough_coins,
        count_down = count_down,
        cost_coins = cost_coins,
        invite_id = invite_id,
        moment = moment,
        equip_type = equip_type,
        country = country
    )
  }

  override fun toJson(writer: JsonWriter, value_: VideoChattingInviteJson?) {
    // The adapter rejects a null object as a whole. Null fields inside the object are passed on to
    // the delegate adapters instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("flag_icon")
    nullableStringAdapter.toJson(writer, value_.flag_icon)
    writer.name("age")
    nullableIntAdapter.toJson(writer, value_.age)
    writer.name("mid")
    nullableIntAdapter.toJson(writer, value_.mid)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("is_enough_coins")
    nullableBooleanAdapter.toJson(writer, value_.is_enough_coins)
    writer.name("count_down")
    nullableIntAdapter.toJson(writer, value_.count_down)
    writer.name("cost_coins")
    nullableIntAdapter.toJson(writer, value_.cost_coins)
    writer.name("invite_id")
    nullableStringAdapter.toJson(writer, value_.invite_id)
    writer.name("moment")
    nullableStringAdapter.toJson(writer, value_.moment)
    writer.name("equip_type")
    nullableStringAdapter.toJson(writer, value_.equip_type)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.endObject()
  }
}
