/*
 * Converts between JSON objects and MemberDataJson for Moshi, reading thirteen known keys in any
 * order and writing all thirteen back in a fixed order. fromJson makes a single pass over the
 * object, hands each recognised key to a per-type child adapter built in the constructor, and
 * clears one bit of mask0 for each key it sees. After the object ends, the mask decides how to
 * build the result: a direct constructor call when every key appeared, otherwise a cached
 * reflective call to the Kotlin defaults constructor, so absent keys fall back to their defaults.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MemberDataJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MemberDataJson>() {
  /**
   * The position of each name here is the index selectName returns, and it also fixes the mask bit
   * (1 shl index), so reordering this list means reordering the when branches and the masks too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("member", "contribution", "rank",
      "role", "last_login_time_str", "group_role", "joined", "isDown", "game_status", "titleType",
      "member_cnt", "is_star_user", "mic_invite_status")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "contribution")

  /**
   * This adapter is shared by all six nullable Int properties, even though it is created with the
   * name of the first one.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rank")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "last_login_time_str")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "joined")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "mic_invite_status")

  @Volatile
  private var constructorRef: Constructor<MemberDataJson>? = null

  /**
   * The capacity of 36 is the exact length: 21 characters for "GeneratedJsonAdapter(", 14 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MemberDataJson").append(')')
  }

  override fun fromJson(reader: JsonReader): MemberDataJson {
    var member: MemberJson? = null
    var contribution: Double? = null
    var rank: Int? = null
    var role: Int? = null
    var last_login_time_str: String? = null
    var group_role: Int? = null
    var joined: Boolean? = null
    var isDown: Boolean? = null
    var game_status: Int? = null
    var titleType: Int? = null
    var member_cnt: Int? = null
    var is_star_user: Boolean? = null
    // Starts at 0 rather than null because the reflective path passes it into a primitive int
    // slot, where null cannot be unboxed; the defaults constructor ignores this 0 while bit 12
    // stays set.
    var mic_invite_status: Int? = 0
    // Every bit starts set, meaning every key is absent; each key that is found clears its own
    // bit, and any bit from 0 to 12 still set tells the defaults constructor to use that
    // parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is kept as null and still clears the bit, so it overrides the
          // default instead of falling back to it.
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          contribution = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          rank = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          role = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          last_login_time_str = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          group_role = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          joined = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          isDown = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          game_status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          titleType = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          member_cnt = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          is_star_user = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          mic_invite_status = intAdapter.fromJson(reader)
          if (mic_invite_status == null) {
            // A null here would otherwise reach the non-null parameter, so it is rejected with an
            // error that names the property and the reader's path.
            throw Util.unexpectedNull("mic_invite_status", "mic_invite_status", reader)
          }
          mask0 = mask0 and 0x00001000.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffe000 is -1 with bits 0 to 12 cleared, which is the state once all thirteen keys were
    // read; for example, {"member":{},"rank":3} leaves mask0 at 0xfffffffa, so the reflective
    // branch runs.
    if (mask0 == 0xffffe000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      
      return MemberDataJson(
        member = member,
        contribution = contribution,
        rank = rank,
        role = role,
        last_login_time_str = last_login_time_str,
        group_role = group_role,
        joined = joined,
        isDown = isDown,
        game_status = game_status,
        titleType = titleType,
        member_cnt = member_cnt,
        is_star_user = is_star_user,
        mic_invite_status = mic_invite_status!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (invoked when any parameters with
      // defaults are absent)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: MemberDataJson::class.java.getDeclaredConstructor(
          MemberJson::class.java, Double::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
          Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      
      // The arguments follow the declared parameter order, then mask0 for the default bits and
      // null for the marker parameter; for each set bit, the constructor discards the value passed
      // in that slot.
      return localConstructor.newInstance(
        member,
        contribution,
        rank,
        role,
        last_login_time_str,
        group_role,
        joined,
        isDown,
        game_status,
        titleType,
        member_cnt,
        is_star_user,
        mic_invite_status,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MemberDataJson?) {
    // A null object is refused rather than written as JSON null, so callers that may hold null
    // must wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written on each call, null ones included; whether a null value actually
    // appears in the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("contribution")
    nullableDoubleAdapter.toJson(writer, value_.contribution)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("role")
    nullableIntAdapter.toJson(writer, value_.role)
    writer.name("last_login_time_str")
    nullableStringAdapter.toJson(writer, value_.last_login_time_str)
    writer.name("group_role")
    nullableIntAdapter.toJson(writer, value_.group_role)
    writer.name("joined")
    nullableBooleanAdapter.toJson(writer, value_.joined)
    writer.name("isDown")
    nullableBooleanAdapter.toJson(writer, value_.isDown)
    writer.name("game_status")
    nullableIntAdapter.toJson(writer, value_.game_status)
    writer.name("titleType")
    nullableIntAdapter.toJson(writer, value_.titleType)
    writer.name("member_cnt")
    nullableIntAdapter.toJson(writer, value_.member_cnt)
    writer.name("is_star_user")
    nullableBooleanAdapter.toJson(writer, value_.is_star_user)
    writer.name("mic_invite_status")
    intAdapter.toJson(writer, value_.mic_invite_status)
    writer.endObject()
  }
}
