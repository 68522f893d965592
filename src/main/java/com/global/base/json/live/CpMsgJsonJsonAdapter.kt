/*
 * Reads and writes CpMsgJson as a JSON object with relation_level, relation_type and
 * relation_member. fromJson decodes the two Int fields with one shared nullable Int adapter and
 * the member with a MemberJson adapter. It clears one bit of mask0 for each key it finds. If all
 * three keys were seen, the primary constructor builds the result. Otherwise a reflected
 * constructor receives the mask and fills the missing properties from their declared defaults, and
 * that constructor is cached in constructorRef for later calls.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CpMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<CpMsgJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("relation_level", "relation_type",
      "relation_member")

  /**
   * Shared by relation_level and relation_type.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "relation_level")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "relation_member")

  @Volatile
  private var constructorRef: Constructor<CpMsgJson>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("CpMsgJson").append(')') }

  override fun fromJson(reader: JsonReader): CpMsgJson {
    var relation_level: Int? = null
    var relation_type: Int? = null
    var relation_member: MemberJson? = null
    // Bits still set mark properties absent from the JSON, which take their defaults.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          relation_level = nullableIntAdapter.fromJson(reader)
          // Bits 1, 2 and 4 stand for the three properties in declaration order; a repeated key
          // clears the same bit again.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          relation_type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          relation_member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bits 1, 2 and 4 cleared is -8. For example, if relation_type is absent, mask0 ends
    // as -1 & ~1 & ~4 = -6, so the reflected constructor defaults only relation_type.
    if (mask0 == -8) {
      return CpMsgJson(
          relation_level = relation_level,
          relation_type = relation_type,
          relation_member = relation_member
      )
    }
    val localConstructor: Constructor<CpMsgJson> = this.constructorRef
        ?: CpMsgJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            Int::class.javaObjectType, MemberJson::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // mask0 goes in the Int slot after the three values, and null fills the marker slot.
    return localConstructor.newInstance(relation_level, relation_type, relation_member, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: CpMsgJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("relation_level")
    nullableIntAdapter.toJson(writer, value_.relation_level)
    writer.name("relation_type")
    nullableIntAdapter.toJson(writer, value_.relation_type)
    writer.name("relation_member")
    nullableMemberJsonAdapter.toJson(writer, value_.relation_member)
    writer.endObject()
  }
}
