/*
 * Reads and writes SearchItemJson with Moshi: nullable member, room_info and family objects plus a
 * non-null Int type. Unknown keys are skipped, and the three objects pass straight into the
 * constructor, so a missing one becomes null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SearchItemJsonJsonAdapter(moshi: Moshi) : JsonAdapter<SearchItemJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("member", "room_info", "family",
      "type")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  private val nullableRoomJsonAdapter: JsonAdapter<RoomJson?> =
      moshi.adapter(RoomJson::class.java, emptySet(), "room_info")

  private val nullableFamilyBaseInfoJsonAdapter: JsonAdapter<FamilyBaseInfoJson?> =
      moshi.adapter(FamilyBaseInfoJson::class.java, emptySet(), "family")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "type")

  override fun toString(): String = "GeneratedJsonAdapter(SearchItemJson)"

  override fun fromJson(reader: JsonReader): SearchItemJson {
    var member: MemberJson? = null
    var room_info: RoomJson? = null
    var family: FamilyBaseInfoJson? = null
    // type starts at 0, so when the "type" key is absent the item is built with type 0.
    var type: Int? = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> member = nullableMemberJsonAdapter.fromJson(reader)
        1 -> room_info = nullableRoomJsonAdapter.fromJson(reader)
        2 -> family = nullableFamilyBaseInfoJsonAdapter.fromJson(reader)
        // If the Int adapter yields null, the exception from Util.unexpectedNull is thrown, so
        // type is never set to null by this branch.
        3 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SearchItemJson(
        member = member,
        room_info = room_info,
        family = family,
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  /**
   * Writes all four keys in order; type always has a value, while null objects follow the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: SearchItemJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("room_info")
    nullableRoomJsonAdapter.toJson(writer, value_.room_info)
    writer.name("family")
    nullableFamilyBaseInfoJsonAdapter.toJson(writer, value_.family)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
