/*
 * Moshi adapter that maps a JSON object with id, name, avatar, gender and balance keys to
 * GameMemberJson and back. fromJson walks the keys by their index in options and keeps each value
 * in a local. It tracks in mask0 only whether id was seen, since id is the sole parameter with a
 * default. It then calls the constructor directly or, when id is missing, a cached reflective
 * defaulting constructor; toJson writes all five keys in a fixed order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameMemberJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GameMemberJson>() {
  /**
   * The key order here fixes the indices matched in fromJson's when branches; reordering the keys
   * without updating those branches would assign values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "avatar", "gender",
      "balance")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "gender")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "balance")

  @Volatile
  private var constructorRef: Constructor<GameMemberJson>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("GameMemberJson").append(')') }

  override fun fromJson(reader: JsonReader): GameMemberJson {
    // This is a placeholder: when id is absent, the 0 is passed but ignored, because bit 0 of
    // mask0 stays set.
    var id: Long = 0
    var name: String? = null
    var avatar: String? = null
    var gender: Int? = null
    var balance: Long? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // name
          name = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          // avatar
          avatar = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          // gender
          gender = nullableIntAdapter.fromJson(reader)
        }
        4 -> {
          // balance
          balance = nullableLongAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"id":5,"name":"a"}, mask0 becomes 0xfffffffe and the plain constructor runs; for
    // {"name":"a"}, it stays -1 and the defaulting path supplies id = 0.
    if (mask0 == 0xfffffffe.toInt()) {
      return GameMemberJson(
          id = id,
          name = name,
          avatar = avatar,
          gender = gender,
          balance = balance
      )
    }
    // The signature lists the five parameter types, then the Int mask and the marker, matching the
    // defaulting constructor Kotlin generates; the result is cached after the first lookup.
    val localConstructor: Constructor<GameMemberJson> = this.constructorRef ?:
        GameMemberJson::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, String::class.java, Int::class.javaObjectType, Long::class.javaObjectType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    return localConstructor.newInstance(
        id,
        name,
        avatar,
        gender,
        balance,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GameMemberJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("gender")
    nullableIntAdapter.toJson(writer, value_.gender)
    writer.name("balance")
    nullableLongAdapter.toJson(writer, value_.balance)
    writer.endObject()
  }
}
