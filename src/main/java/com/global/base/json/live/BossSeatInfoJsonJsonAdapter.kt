/*
 * Converts BossSeatInfoJson to and from a JSON object with the keys status, coins, base_coins and
 * member. fromJson stores each known key in a local variable, clears that key's bit in mask0, and
 * skips unknown keys. If all four keys arrived, it calls the primary constructor directly.
 * Otherwise it reflectively calls Kotlin's synthetic defaults constructor and passes mask0, so
 * absent parameters take their declared defaults. toJson always writes all four keys.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NAME_SHADOWING", "DEPRECATION", "UNCHECKED_CAST", "USELESS_CAST", "REDUNDANT_VISIBILITY_MODIFIER")
class BossSeatInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BossSeatInfoJson>() {

  private val options: JsonReader.Options = JsonReader.Options.of("status", "coins", "base_coins",
      "member")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  @Volatile
  private var constructorRef: Constructor<BossSeatInfoJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BossSeatInfoJson").append(')') }

  override fun fromJson(reader: JsonReader): BossSeatInfoJson {
    var status: Int? = null
    var coins: Int? = null
    var base_coins: Int? = null
    var member: MemberJson? = null
    // A set bit marks a parameter that keeps its default value.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = nullableIntAdapter.fromJson(reader)
          // Bits 0 to 3 map to status, coins, base_coins and member, in constructor parameter
          // order.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          coins = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          base_coins = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means the four low bits are all cleared, so every key was seen. For example, if
    // coins is missing, mask0 stays 0xfffffff2 and the reflective path runs.
    if (mask0 == 0xfffffff0.toInt()) {
      return BossSeatInfoJson(
          status = status,
          coins = coins,
          base_coins = base_coins,
          member = member
      )
    } else {
      // The signature is the four field types plus the int mask and the DefaultConstructorMarker
      // type that Kotlin's defaults constructor takes.
      val localConstructor: Constructor<BossSeatInfoJson> = this.constructorRef ?:
          BossSeatInfoJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, MemberJson::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          status,
          coins,
          base_coins,
          member,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BossSeatInfoJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name(  "status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name(  "coins")
    nullableIntAdapter.toJson(writer, value_.coins)
    writer.name(  "base_coins")
    nullableIntAdapter.toJson(writer, value_.base_coins)
    writer.name(  "member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.endObject()
  }
}
