/*
 * Reads and writes MvpMatchSuccessJson as a JSON object with "member" and "room_id" keys, each
 * through its own nullable adapter. While reading, mask0 clears one bit per key when that key
 * appears. If both appeared, the primary constructor is called; otherwise a defaults constructor,
 * found by reflection, receives the mask so that absent properties take their declared defaults.
 * Unknown keys are skipped, and output always writes both keys.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MvpMatchSuccessJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MvpMatchSuccessJson>() {
  /**
   * Option indexes follow key order: 0 is member and 1 is room_id, matching the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("member",
      "room_id")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "room_id")

  @Volatile
  private var constructorRef: Constructor<MvpMatchSuccessJson>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MvpMatchSuccessJson").append(')') }

  override fun fromJson(reader: JsonReader): MvpMatchSuccessJson {
    var mask0 = -1
    var member: MemberJson? = null
    // Starts null, not 0; if room_id is absent, the class default is applied instead through the
    // mask.
    var room_id: Long? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000001.inv()
        }
        1 -> {
          room_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: both keys seen leaves -1 & ~1 & ~2 = 0xfffffffc; only member seen leaves
    // 0xfffffffe, so the reflective path sets room_id to 0.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set
      MvpMatchSuccessJson(
        member = member,
        room_id = room_id
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MvpMatchSuccessJson> =
          this.constructorRef ?:
              MvpMatchSuccessJson::class.java.getDeclaredConstructor(MemberJson::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          member,
          room_id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MvpMatchSuccessJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("room_id")
    nullableLongAdapter.toJson(writer, value_.room_id)
    writer.endObject()
  }
}
