/*
 * Converts InvitePkJson to and from JSON objects with Moshi using four keys: invite_id,
 * invite_member, type and origin. fromJson walks the object once and hands each known key to the
 * matching child adapter. It records the keys it saw in a bitmask. It then builds the object
 * through the plain constructor, or, when a key was absent, through the Kotlin default-arguments
 * constructor, which is fetched by reflection and cached in constructorRef. toJson writes the four
 * keys in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InvitePkJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InvitePkJson>() {
  /**
   * selectName returns indices in this order, so positions 0 to 3 must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("invite_id", "invite_member",
      "type", "origin")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "invite_id")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "invite_member")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<InvitePkJson>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("InvitePkJson").append(')') }

  @ExperimentalStdlibApi
  override fun fromJson(reader: JsonReader): InvitePkJson {
    // The 0 only fills the slot: if invite_id never appears, its mask bit stays set and the
    // constructor uses its own default instead.
    var invite_id: Int? = 0
    var invite_member: MemberJson? = null
    var type: Int? = null
    var origin: Int? = null
    reader.beginObject()
    // All bits start set and each key read clears its bit, so a bit still set later means that
    // field takes its declared default. A duplicate key overwrites the earlier value.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          invite_id = intAdapter.fromJson(reader)
          if (invite_id == null) {
            // An explicit JSON null for invite_id is rejected, while a missing invite_id key is
            // allowed.
            throw Util.unexpectedNull("invite_id", "invite_id", reader)
          }
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          invite_member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          origin = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
      }
    }
    reader.endObject()
    // -16 is -1 with the low four bits cleared, meaning every key was present. Example: reading
    // only invite_id and type gives -1 & ~1 & ~4 = -6, so the reflective path runs and
    // invite_member and origin take their defaults.
    if (mask0 == -16) {
      return InvitePkJson(
        invite_id = invite_id!!,
        invite_member = invite_member,
        type = type,
        origin = origin
      )
    } else {
      // The constructor is looked up once and cached. Concurrent first calls may each look it up,
      // which only repeats work. The trailing marker parameter is passed as null.
      val localConstructor: Constructor<InvitePkJson> = this.constructorRef ?:
          InvitePkJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          MemberJson::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
      invite_id,
      invite_member,
      type,
      origin,
      mask0,
      null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InvitePkJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("invite_id")
    intAdapter.toJson(writer, value_.invite_id)
    // Every key is written on each call in this order. Whether a null value and its name appear
    // depends on the writer's serializeNulls setting.
    writer.name("invite_member")
    nullableMemberJsonAdapter.toJson(writer, value_.invite_member)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("origin")
    nullableIntAdapter.toJson(writer, value_.origin)
    writer.endObject()
  }
}
