/*
 * Reads and writes BlindOpenBigGiftJson as a JSON object with seven keys and keeps one adapter per
 * value type. A GiftJson adapter serves the two gift keys, a MemberJson adapter serves both member
 * keys, and a String adapter serves the three text keys. fromJson clears one bit of mask0 for each
 * key it sees. If all seven keys were seen, it builds the object directly; otherwise it calls the
 * defaults constructor through a cached reflective lookup, so missing properties keep their
 * defaults. toJson writes all seven keys in property order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class BlindOpenBigGiftJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BlindOpenBigGiftJson>() {
  /**
   * Positions 0 to 6 here must match the when branches in fromJson and the bit that each branch
   * clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("blind_gift", "member",
      "to_member", "gift", "background", "tag", "frame")

  /**
   * Serves both blind_gift and gift.
   */
  private val nullableGiftJsonAdapter: JsonAdapter<GiftJson?> =
      moshi.adapter(GiftJson::class.java, emptySet(), "blind_gift")

  /**
   * Serves both member and to_member.
   */
  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  /**
   * Serves background, tag and frame.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "background")

  @Volatile
  private var constructorRef: Constructor<BlindOpenBigGiftJson>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("BlindOpenBigGiftJson").append(')') }

  override fun fromJson(reader: JsonReader): BlindOpenBigGiftJson {
    var blind_gift: GiftJson? = null
    var member: MemberJson? = null
    var to_member: MemberJson? = null
    var gift: GiftJson? = null
    var background: String? = null
    var tag: String? = null
    var frame: String? = null
    // Branch n clears bit n; for example, seeing only member and frame gives 0xffffffbd, which
    // leaves bits 0, 2, 3, 4 and 5 set so those properties get their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          blind_gift = nullableGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          to_member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          gift = nullableGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          background = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          tag = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          frame = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key clears no bit, so it cannot affect which properties are defaulted.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means all seven low bits are clear, so every key appeared; a value read as JSON
    // null still counts as seen and replaces the default.
    if (mask0 == 0xffffff80.toInt()) {
      return BlindOpenBigGiftJson(
          blind_gift = blind_gift,
          member = member,
          to_member = to_member,
          gift = gift,
          background = background,
          tag = tag,
          frame = frame
      )
    }
    // The parameter types must mirror the seven properties in order, followed by the mask Int and
    // the marker, so adding a property changes both this signature and the mask constants.
    val constructorRef = this.constructorRef
        ?: BlindOpenBigGiftJson::class.java.getDeclaredConstructor(GiftJson::class.java,
        MemberJson::class.java, MemberJson::class.java, GiftJson::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return constructorRef.newInstance(
        blind_gift,
        member,
        to_member,
        gift,
        background,
        tag,
        frame,
        mask0,
        null
    )
  }

  /**
   * Throws on a null object; otherwise it writes every key with its value through the shared
   * per-type adapters, including keys whose value is null.
   */
  override fun toJson(writer: JsonWriter, value_: BlindOpenBigGiftJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("blind_gift")
    nullableGiftJsonAdapter.toJson(writer, value_.blind_gift)
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("to_member")
    nullableMemberJsonAdapter.toJson(writer, value_.to_member)
    writer.name("gift")
    nullableGiftJsonAdapter.toJson(writer, value_.gift)
    writer.name("background")
    nullableStringAdapter.toJson(writer, value_.background)
    writer.name("tag")
    nullableStringAdapter.toJson(writer, value_.tag)
    writer.name("frame")
    nullableStringAdapter.toJson(writer, value_.frame)
    writer.endObject()
  }
}
