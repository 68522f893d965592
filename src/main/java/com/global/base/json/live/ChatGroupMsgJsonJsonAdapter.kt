/*
 * Converts a chat group message between JSON and ChatGroupMsgJson using Moshi. Each JSON key maps
 * by its position in options to one local variable in fromJson. That local is read through a
 * delegate adapter built once in the constructor, and the nullable Long and String delegates serve
 * several keys. A bit mask records which keys appeared. When every tracked key is present the
 * primary constructor runs. Otherwise a cached reflective constructor receives the mask, so
 * missing values take their declared defaults. toJson writes every key in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatGroupMsgJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChatGroupMsgJson>() {
  /**
   * Order matters here. selectName returns the index of the matching name in this list, and each
   * when branch in fromJson is keyed by that index. Inserting or reordering a name means
   * renumbering the branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "msg", "type", "from_mid",
      "from_member", "ct", "group_id", "at_members", "is_all", "group_avatar", "group_name",
      "match_id", "room_id", "inviter", "match_times", "duration", "hide_close", "invite_type")

  /**
   * The last argument names the first field this delegate serves, for Moshi's error messages. The
   * same Long delegate also reads from_mid, ct, group_id, match_id, room_id and duration.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  /**
   * This delegate is non-nullable, but its fromJson can still return null for a JSON null, which
   * the type branch turns into an error.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "type")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "from_member")

  private val nullableArrayListOfMemberJsonAdapter: JsonAdapter<ArrayList<MemberJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MemberJson::class.java),
      emptySet(), "at_members")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_all")

  private val nullableURLStructAdapter: JsonAdapter<URLStruct?> =
      moshi.adapter(URLStruct::class.java, emptySet(), "group_avatar")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "match_times")

  /**
   * Filled on the first fallback decode and reused after that. It is volatile so a constructor
   * stored by one thread is seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<ChatGroupMsgJson>? = null

  /**
   * Capacity 38 is the exact length of GeneratedJsonAdapter(ChatGroupMsgJson): 21 + 16 + 1
   * characters.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ChatGroupMsgJson").append(')')
  }

  override fun fromJson(reader: JsonReader): ChatGroupMsgJson {
    var id: Long? = null
    var msg: String? = null
    var type: Int? = 0
    var from_mid: Long? = null
    var from_member: MemberJson? = null
    var ct: Long? = null
    var group_id: Long? = null
    var at_members: ArrayList<MemberJson>? = null
    var is_all: Boolean? = null
    var group_avatar: URLStruct? = null
    var group_name: String? = null
    var match_id: Long? = null
    var room_id: Long? = null
    var inviter: MemberJson? = null
    var match_times: Int? = null
    var duration: Long? = null
    var hide_close: Boolean? = null
    var invite_type: Int? = null
    // Starts with all bits set. Each key seen clears its own bit, bit n for options index n, so a
    // bit still set marks a missing key.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // An explicit null for type fails with Moshi's unexpectedNull error instead of being
          // stored, because the constructor takes a primitive int.
          type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          from_mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          from_member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          ct = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          group_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          at_members = nullableArrayListOfMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          is_all = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          group_avatar = nullableURLStructAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          group_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          match_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          room_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          inviter = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }
        // Unlike every other key, match_times clears no bit, so bit 0x4000 always stays set in
        // mask0.
        14 -> match_times = nullableIntAdapter.fromJson(reader)
        15 -> {
          duration = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x8000.inv()
        }
        16 -> {
          hide_close = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x10000.inv()
        }
        17 -> {
          invite_type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -245760 is ~0x3BFFF: bits 0-13 and 15-17 are cleared and bit 14 (match_times) is set. So the
    // direct constructor runs only when all seventeen tracked keys appeared. Example: without
    // duration, bit 0x8000 stays set, mask0 becomes -212992, and the reflective path is taken.
    if (mask0 == -245760) {
      return ChatGroupMsgJson(
        id = id,
        msg = msg,
        type = type!!,
        from_mid = from_mid,
        from_member = from_member,
        ct = ct,
        group_id = group_id,
        at_members = at_members,
        is_all = is_all,
        group_avatar = group_avatar,
        group_name = group_name,
        match_id = match_id,
        room_id = room_id,
        inviter = inviter,
        match_times = match_times,
        duration = duration,
        hide_close = hide_close,
        invite_type = invite_type
      )
    } else {
      // The parameter list mirrors the defaults constructor: the 18 properties in declaration
      // order, then an int mask and the marker type. Changing a property's type or order in
      // ChatGroupMsgJson requires matching changes here.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ChatGroupMsgJson> = this.constructorRef ?: ChatGroupMsgJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType, Long::class.javaObjectType,
          MemberJson::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
          ArrayList::class.java, Boolean::class.javaObjectType, URLStruct::class.java,
          String::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
          MemberJson::class.java, Int::class.javaObjectType, Long::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 tells the constructor which arguments to replace with defaults (the set bits), and
      // the trailing null fills the marker parameter. Locals for missing keys still hold their
      // initial values, such as 0 for type.
      return localConstructor.newInstance(
          id,
          msg,
          type,
          from_mid,
          from_member,
          ct,
          group_id,
          at_members,
          is_all,
          group_avatar,
          group_name,
          match_id,
          room_id,
          inviter,
          match_times,
          duration,
          hide_close,
          invite_type,
          mask0,
          null)
    }
  }

  /**
   * Every key is written even when its value is null. Null values go to the nullable delegates,
   * and whether they appear in the output depends on the writer's null-serialization setting.
   */
  override fun toJson(writer: JsonWriter, value_: ChatGroupMsgJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.name("from_mid")
    nullableLongAdapter.toJson(writer, value_.from_mid)
    writer.name("from_member")
    nullableMemberJsonAdapter.toJson(writer, value_.from_member)
    writer.name("ct")
    nullableLongAdapter.toJson(writer, value_.ct)
    writer.name("group_id")
    nullableLongAdapter.toJson(writer, value_.group_id)
    writer.name("at_members")
    nullableArrayListOfMemberJsonAdapter.toJson(writer, value_.at_members)
    writer.name("is_all")
    nullableBooleanAdapter.toJson(writer, value_.is_all)
    writer.name("group_avatar")
    nullableURLStructAdapter.toJson(writer, value_.group_avatar)
    writer.name("group_name")
    nullableStringAdapter.toJson(writer, value_.group_name)
    writer.name("match_id")
    nullableLongAdapter.toJson(writer, value_.match_id)
    writer.name("room_id")
    nullableLongAdapter.toJson(writer, value_.room_id)
    writer.name("inviter")
    nullableMemberJsonAdapter.toJson(writer, value_.inviter)
    writer.name("match_times")
    nullableIntAdapter.toJson(writer, value_.match_times)
    writer.name("duration")
    nullableLongAdapter.toJson(writer, value_.duration)
    writer.name("hide_close")
    nullableBooleanAdapter.toJson(writer, value_.hide_close)
    writer.name("invite_type")
    nullableIntAdapter.toJson(writer, value_.invite_type)
    writer.endObject()
  }
}
