/*
 * Converts NewLucklyJson to and from JSON objects with Moshi. Reading matches keys against a fixed
 * option list and delegates values to three nested adapters. It also records in a bitmask which
 * defaulted properties arrived, and that mask picks either the plain constructor or Kotlin's
 * synthetic defaults constructor, whose reflective lookup is cached. Writing emits all eight keys
 * through the same adapters.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NewLucklyJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NewLucklyJson>() {
  /**
   * Capacity 35 is exactly the length of GeneratedJsonAdapter(NewLucklyJson): 21 + 13 + 1
   * characters.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("NewLucklyJson").append(')') }

  /**
   * selectName returns a key's index in this list, so this order must match the when branches;
   * unlisted names yield -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("member",
      "msg", "msg_map", "gift_icon", "gift_num", "game_icon", "bg_icon", "jump_url")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> = moshi.adapter(MemberJson::class.java, emptySet(),
      "member")


  /**
   * Serves all seven string properties, not only msg.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
      moshi.adapter(LanguageJson::class.java, emptySet(), "msg_map")

  /**
   * Volatile lets other threads see a finished lookup, though racing callers may each perform it
   * once.
   */
  @Volatile
  private var constructorRef: Constructor<NewLucklyJson>? = null

  public override fun fromJson(reader: JsonReader): NewLucklyJson {
    var member: MemberJson? = null
    var msg: String? = null
    var msg_map: LanguageJson? = null
    var gift_icon: String? = null
    var gift_num: String? = null
    var game_icon: String? = null
    var bg_icon: String? = null
    var jump_url: String? = null

    // Bit i marks parameter i as "use default"; reading a defaulted key clears its bit, even for a
    // JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // member, msg and gift_icon have no defaults, clear no bit, and stay null when absent; a
        // repeated key keeps its last value.
        0 -> member = nullableMemberJsonAdapter.fromJson(reader)
        1 -> {
          msg = nullableStringAdapter.fromJson(reader)
        }
        2->{
          msg_map = nullableLanguageJsonAdapter.fromJson(reader)
          mask0 = mask0 and  0x4.inv()
        }
        3 -> gift_icon = nullableStringAdapter.fromJson(reader)
        4 -> {
          gift_num = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 ->{
          game_icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          bg_icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          jump_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -245 is -1 minus 244 (0x4+0x10+0x20+0x40+0x80), so it holds only when all five defaulted
    // keys appeared; missing gift_num leaves 0x10 set, giving -229 and the reflective path.
    return if (mask0 == -245) {
      // All parameters with defaults are set, invoke the constructor directly
      NewLucklyJson(
          member = member,
          msg = msg,
          msg_map = msg_map,
          gift_icon = gift_icon,
          gift_num = gift_num,
          game_icon = game_icon,
          bg_icon = bg_icon,
          jump_url = jump_url
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lookup cached)
      val localConstructor: Constructor<NewLucklyJson> = this.constructorRef ?:
      NewLucklyJson::class.java.getDeclaredConstructor(MemberJson::class.java, String::class.java,
          LanguageJson::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Cached so later calls skip getDeclaredConstructor, whose signature is the eight
        // properties plus the int mask and the marker.
        this.constructorRef = it
      }
      // Set mask bits make the constructor use the default, null here, instead of the passed
      // argument; the trailing null fills the marker slot.
      localConstructor.newInstance(
          member,
          msg, msg_map,
          gift_icon, gift_num,
          game_icon, bg_icon, jump_url,
          mask0,

          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: NewLucklyJson?) {
    // Null is rejected rather than written; nullSafe() adds that handling.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("msg_map")
    nullableLanguageJsonAdapter.toJson(writer, value_.msg_map)
    writer.name("gift_icon")
    nullableStringAdapter.toJson(writer, value_.gift_icon)
    writer.name("gift_num")
    nullableStringAdapter.toJson(writer, value_.gift_num)
    writer.name("game_icon")
    nullableStringAdapter.toJson(writer, value_.game_icon)
    writer.name("bg_icon")
    nullableStringAdapter.toJson(writer, value_.bg_icon)
    writer.name("jump_url")
    nullableStringAdapter.toJson(writer, value_.jump_url)
    writer.endObject()
  }
}
