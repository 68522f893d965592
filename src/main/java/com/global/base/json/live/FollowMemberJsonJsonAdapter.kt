/*
 * Converts FollowMemberJson to and from JSON with Moshi, using one delegate adapter per field
 * type, so the String and Int adapters each serve two fields. Reading walks the object once,
 * matching keys against a prebuilt options table and skipping unknown ones. It then builds the
 * data class from the fields it saw and leaves the rest null. Writing emits the six fields in a
 * fixed order.
 */
package com.global.base.json.live

import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class FollowMemberJsonJsonAdapter(moshi: Moshi) : JsonAdapter<FollowMemberJson>() {
  /**
   * Each name's position here is the branch number that selectName returns in fromJson, so this
   * order must match the when cases.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "avatar_urls", "name", "gender", "friend_level", "type")

  /**
   * The boxed Long type gives Moshi's null-safe adapter, so a JSON null reads as null instead of
   * failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  private val nullableURLStructAdapter: JsonAdapter<URLStruct?> =
      moshi.adapter(URLStruct::class.java, emptySet(), "avatar_urls")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "gender")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FollowMemberJson").append(')')
  }

  public override fun fromJson(reader: JsonReader): FollowMemberJson {
    var id: Long? = null
    var avatarUrls: URLStruct? = null
    var name: String? = null
    var gender: Int? = null
    var friendLevel: String? = null
    var type: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the key's index in options, or -1 for any other key. A repeated key overwrites the
      // earlier value.
      when (reader.selectName(options)) {
        0 -> id = nullableLongAdapter.fromJson(reader)
        1 -> avatarUrls = nullableURLStructAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> gender = nullableIntAdapter.fromJson(reader)
        4 -> friendLevel = nullableStringAdapter.fromJson(reader)
        5 -> type = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value drops the whole unknown pair, so the next loop
          // pass starts on a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field missing from the JSON stays null, because every parameter is nullable and has no
    // default.
    return FollowMemberJson(
        id = id,
        avatar_urls = avatarUrls,
        name = name,
        gender = gender,
        friend_level = friendLevel,
        type = type,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FollowMemberJson?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("avatar_urls")
    nullableURLStructAdapter.toJson(writer, value_.avatar_urls)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("gender")
    nullableIntAdapter.toJson(writer, value_.gender)
    writer.name("friend_level")
    nullableStringAdapter.toJson(writer, value_.friend_level)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
