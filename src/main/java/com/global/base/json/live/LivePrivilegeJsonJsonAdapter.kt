/*
 * Reads and writes LivePrivilegeJson objects with Moshi, handing each field's value to an adapter
 * fetched once from the given Moshi instance. fromJson matches names against a fixed option list
 * and keeps the last value seen for each field. It also records in a bit mask which of the four
 * defaulted parameters were present. With all four present it calls the constructor directly;
 * otherwise it calls the Kotlin defaults constructor by reflection, cached in constructorRef.
 * toJson writes all twelve fields in option order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

public class LivePrivilegeJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LivePrivilegeJson>() {
  /**
   * selectName returns the index of a name in this list, so the numbered when branches in fromJson
   * depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("has_privilege",
      "medals",
      "sp_medal_list",
      "avatar",
      "vfx",
      "dmk_bubble",
      "profile",
      "voice_print",
      "vip_medal_list",
      "ra_medal_list",
      "on_mic_vfx",
      "privilege_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "has_privilege")

  /**
   * One list adapter serves medals, sp_medal_list, vip_medal_list and ra_medal_list, since all
   * four share the element type.
   */
  private val nullableArrayListOfLiveMedalJsonAdapter: JsonAdapter<ArrayList<LiveMedalJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, LiveMedalJson::class.java),
      emptySet(), "medals")

  private val nullableLiveAvatarJsonAdapter: JsonAdapter<LiveAvatarJson?> =
      moshi.adapter(LiveAvatarJson::class.java, emptySet(), "avatar")

  private val nullableLiveVfxsonAdapter: JsonAdapter<LiveVfxson?> =
      moshi.adapter(LiveVfxson::class.java, emptySet(), "vfx")

  private val nullableDmkBubbleJsonAdapter: JsonAdapter<DmkBubbleJson?> =
      moshi.adapter(DmkBubbleJson::class.java, emptySet(), "dmk_bubble")

  private val nullableProfileJsonAdapter: JsonAdapter<ProfileJson?> =
      moshi.adapter(ProfileJson::class.java, emptySet(), "profile")

  /**
   * Shared by voice_print and on_mic_vfx, which have the same type.
   */
  private val nullableLiveVoicePrintJsonAdapter: JsonAdapter<LiveVoicePrintJson?> =
      moshi.adapter(LiveVoicePrintJson::class.java, emptySet(), "voice_print")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "privilege_id")

  @Volatile
  private var constructorRef: Constructor<LivePrivilegeJson>? = null

  /**
   * Capacity 39 is the exact length: 21 characters of prefix, 17 of class name and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LivePrivilegeJson").append(')') }

  override fun fromJson(reader: JsonReader): LivePrivilegeJson {
    // The initial 0 and 0L are placeholders: if the name is absent, its mask bit stays set and the
    // defaults constructor ignores the value passed.
    var has_privilege: Int? = 0
    var medals: ArrayList<LiveMedalJson>? = null
    var sp_medal_list: ArrayList<LiveMedalJson>? = null
    var avatar: LiveAvatarJson? = null
    var vfx: LiveVfxson? = null
    var dmk_bubble: DmkBubbleJson? = null
    var profile: ProfileJson? = null
    var voice_print: LiveVoicePrintJson? = null
    var vip_medal_list: ArrayList<LiveMedalJson>? = null
    var ra_medal_list: ArrayList<LiveMedalJson>? = null
    var on_mic_vfx: LiveVoicePrintJson? = null
    var privilege_id: Long? = 0L
    // All bits start set, and reading a defaulted parameter clears the bit at its position: 0 for
    // has_privilege, 9 for ra_medal_list, 10 for on_mic_vfx and 11 for privilege_id.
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
          has_privilege = intAdapter.fromJson(reader)
          if (has_privilege == null) {
            // A null result for this non-nullable Int is rejected with an error naming the field.
            throw Util.unexpectedNull("has_privilege", "has_privilege", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // Fields without a default clear no bit, so an absent name and an explicit null both
          // leave null.
          medals = nullableArrayListOfLiveMedalJsonAdapter.fromJson(reader)
        }
        2 -> {
          sp_medal_list = nullableArrayListOfLiveMedalJsonAdapter.fromJson(reader)
        }
        3 -> {
          avatar = nullableLiveAvatarJsonAdapter.fromJson(reader)
        }
        4 -> {
          vfx = nullableLiveVfxsonAdapter.fromJson(reader)
        }
        5 -> {
          dmk_bubble = nullableDmkBubbleJsonAdapter.fromJson(reader)
        }
        6 -> {
          profile = nullableProfileJsonAdapter.fromJson(reader)
        }
        7 -> {
          voice_print = nullableLiveVoicePrintJsonAdapter.fromJson(reader)
        }
        8 -> {
          vip_medal_list = nullableArrayListOfLiveMedalJsonAdapter.fromJson(reader)
        }
        9 -> {
          ra_medal_list = nullableArrayListOfLiveMedalJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          on_mic_vfx = nullableLiveVoicePrintJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          privilege_id = longAdapter.fromJson(reader)
          if (privilege_id == null) {
            throw Util.unexpectedNull("privilege_id", "privilege_id", reader)
          }
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xfffff1fe is -1 with bits 0, 9, 10 and 11 cleared, so the direct call needs all four
    // defaulted fields. For example, input with only has_privilege and privilege_id leaves
    // 0xfffff7fe and takes the reflective path. The !! assertions hold because those two bits are
    // cleared only after their null checks.
    if (mask0 == 0xfffff1fe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LivePrivilegeJson(
          has_privilege = has_privilege!!,
          medals = medals,
          sp_medal_list = sp_medal_list,
          avatar = avatar,
          vfx = vfx,
          dmk_bubble = dmk_bubble,
          profile = profile,
          voice_print = voice_print,
          vip_medal_list = vip_medal_list,
          ra_medal_list = ra_medal_list,
          on_mic_vfx = on_mic_vfx,
          privilege_id = privilege_id!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          LivePrivilegeJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          ArrayList::class.java,
          ArrayList::class.java,
          LiveAvatarJson::class.java,
          LiveVfxson::class.java,
          DmkBubbleJson::class.java,
          ProfileJson::class.java,
          LiveVoicePrintJson::class.java,
          ArrayList::class.java,
          ArrayList::class.java,
          LiveVoicePrintJson::class.java,
          Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The twelve values are followed by mask0, where a set bit selects that parameter's default,
      // and by null for the marker slot; the order must match the getDeclaredConstructor list
      // above.
      return localConstructor.newInstance(
          has_privilege,
          medals,
          sp_medal_list,
          avatar,
          vfx,
          dmk_bubble,
          profile,
          voice_print,
          vip_medal_list,
          ra_medal_list,
          on_mic_vfx,
          privilege_id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LivePrivilegeJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, nullable ones included, in the same order as the read options.
    writer.beginObject()
    writer.name("has_privilege")
    intAdapter.toJson(writer, value_.has_privilege)
    writer.name("medals")
    nullableArrayListOfLiveMedalJsonAdapter.toJson(writer, value_.medals)
    writer.name("sp_medal_list")
    nullableArrayListOfLiveMedalJsonAdapter.toJson(writer, value_.sp_medal_list)
    writer.name("avatar")
    nullableLiveAvatarJsonAdapter.toJson(writer, value_.avatar)
    writer.name("vfx")
    nullableLiveVfxsonAdapter.toJson(writer, value_.vfx)
    writer.name("dmk_bubble")
    nullableDmkBubbleJsonAdapter.toJson(writer, value_.dmk_bubble)
    writer.name("profile")
    nullableProfileJsonAdapter.toJson(writer, value_.profile)
    writer.name("voice_print")
    nullableLiveVoicePrintJsonAdapter.toJson(writer, value_.voice_print)
    writer.name("vip_medal_list")
    nullableArrayListOfLiveMedalJsonAdapter.toJson(writer, value_.vip_medal_list)
    writer.name("ra_medal_list")
    nullableArrayListOfLiveMedalJsonAdapter.toJson(writer, value_.ra_medal_list)
    writer.name("on_mic_vfx")
    nullableLiveVoicePrintJsonAdapter.toJson(writer, value_.on_mic_vfx)
    writer.name("privilege_id")
    longAdapter.toJson(writer, value_.privilege_id)
    writer.endObject()
  }
}
