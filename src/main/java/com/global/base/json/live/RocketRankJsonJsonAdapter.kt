/*
 * Converts RocketRankJson to and from JSON objects with the keys member, rank and score. Each
 * value goes through a nullable adapter fetched from Moshi once, at construction. fromJson reads
 * keys in any order, skips unknown ones and records in a bit mask which keys appeared. If all
 * three appeared, it calls the constructor directly; otherwise it calls the defaults constructor
 * through reflection, cached in constructorRef. toJson writes the three keys in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class RocketRankJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RocketRankJson>() {
  /**
   * The order here matters: selectName returns the index of the matched key, which the when
   * branches in fromJson rely on, or -1 for an unknown key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("member", "rank", "score")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rank")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "score")

  /**
   * Looked up on first need and then reused; concurrent first calls may each look it up, and
   * either stored result works.
   */
  @Volatile
  private var constructorRef: Constructor<RocketRankJson>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RocketRankJson").append(')')
  }

  override fun fromJson(reader: JsonReader): RocketRankJson {
    var member: MemberJson? = null
    var rank: Int? = null
    var score: Long? = null
    // All bits start set. Bits 0, 1 and 2 are cleared when member, rank and score are read, even
    // if the JSON value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          rank = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          score = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all three keys read, -1 with its low three bits cleared is -8. A missing rank leaves
    // bit 1 set, giving -6 and the reflective branch.
    return if (mask0 == -8) {
      RocketRankJson(
          member = member,
          rank = rank,
          score = score
      )
    } else {
      val localConstructor: Constructor<RocketRankJson> = this.constructorRef ?:
          RocketRankJson::class.java.getDeclaredConstructor(MemberJson::class.java,
          Int::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          member,
          rank,
          score,
          mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RocketRankJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("score")
    nullableLongAdapter.toJson(writer, value_.score)
    writer.endObject()
  }
}
