/*
 * Converts RoomInfoMsgJson to and from JSON objects with Moshi, handing each field to a delegate
 * adapter built once in the constructor. fromJson matches each key to its index in options, stores
 * the decoded value in a local and clears that key's bit in a mask. When all ten keys appear, it
 * calls the primary constructor directly. Otherwise it calls a reflective defaults constructor,
 * cached in constructorRef across calls, so missing keys take the class defaults. toJson writes
 * all ten fields in one fixed order.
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

class RoomInfoMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RoomInfoMsgJson>() {
  /**
   * The position of each name here is the index that selectName returns, so it must line up with
   * the when branches and with the mask bits (bit i for index i).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("room_id", "type_list",
      "mic_room_info", "online_members", "member_cnt", "anchor_announcements", "income",
      "bg_cover_info", "pk_song_info", "room_type")

  /**
   * Shared by room_id and income, since both are nullable Long.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "room_id")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "type_list")

  private val nullableRoomMicAdapter: JsonAdapter<RoomMic?> = moshi.adapter(RoomMic::class.java,
      emptySet(), "mic_room_info")

  private val nullableArrayListOfMemberDataJsonAdapter: JsonAdapter<ArrayList<MemberDataJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MemberDataJson::class.java),
      emptySet(), "online_members")

  /**
   * Primitive long adapter, so member_cnt cannot hold null; fromJson rejects an explicit JSON null
   * for it.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "member_cnt")

  private val nullableRoomContentJsonAdapter: JsonAdapter<RoomContentJson?> =
      moshi.adapter(RoomContentJson::class.java, emptySet(), "anchor_announcements")

  private val nullableBgCoverJsonAdapter: JsonAdapter<BgCoverJson?> =
      moshi.adapter(BgCoverJson::class.java, emptySet(), "bg_cover_info")

  private val nullablePkSongInfoJsonAdapter: JsonAdapter<PkSongInfoJson?> =
      moshi.adapter(PkSongInfoJson::class.java, emptySet(), "pk_song_info")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "room_type")

  @Volatile
  private var constructorRef: Constructor<RoomInfoMsgJson>? = null

  /**
   * 37 is only the builder's starting capacity.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RoomInfoMsgJson").append(')')
  }

  override fun fromJson(reader: JsonReader): RoomInfoMsgJson {
    var room_id: Long? = null
    var type_list: List<Int>? = null
    var mic_room_info: RoomMic? = null
    var online_members: ArrayList<MemberDataJson>? = null
    // 0L is just a placeholder; if member_cnt is absent, its mask bit stays set and the defaults
    // constructor ignores this value.
    var member_cnt: Long = 0L
    var anchor_announcements: RoomContentJson? = null
    var income: Long? = null
    var bg_cover_info: BgCoverJson? = null
    var pk_song_info: PkSongInfoJson? = null
    var room_type: Int? = null
    // Starts with every bit set, and each key read clears its own bit; e.g. reading only room_id
    // and member_cnt gives -1 and ~0x1 and ~0x10 = 0xffffffee.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            room_id = nullableLongAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            type_list = nullableListOfIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            mic_room_info = nullableRoomMicAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            online_members = nullableArrayListOfMemberDataJsonAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
            // An explicit null here ends parsing with a JsonDataException naming member_cnt.
            member_cnt = longAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("member_cnt", "member_cnt", reader)
            mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
            anchor_announcements = nullableRoomContentJsonAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
            income = nullableLongAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
            bg_cover_info = nullableBgCoverJsonAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
            pk_song_info = nullablePkSongInfoJsonAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
            room_type = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000200.inv()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Skipping the value as well as the name keeps the reader positioned on the next key.
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 has the low ten bits clear, which happens only when all ten keys were read; no
    // defaults are needed then.
    if (mask0 == 0xfffffc00.toInt()) {
      return RoomInfoMsgJson(
        room_id = room_id,
        type_list = type_list,
        mic_room_info = mic_room_info,
        online_members = online_members,
        member_cnt = member_cnt,
        anchor_announcements = anchor_announcements,
        income = income,
        bg_cover_info = bg_cover_info,
        pk_song_info = pk_song_info,
        room_type = room_type
      )
    }
    // Kotlin's synthetic constructor takes the ten fields, then an int mask and a marker; each set
    // bit in the mask makes it use that parameter's default instead of the passed value.
    val localConstructor: Constructor<RoomInfoMsgJson> = this.constructorRef ?:
        RoomInfoMsgJson::class.java.getDeclaredConstructor(java.lang.Long::class.java, List::class.java,
        RoomMic::class.java, ArrayList::class.java, java.lang.Long.TYPE, RoomContentJson::class.java,
        java.lang.Long::class.java, BgCoverJson::class.java, PkSongInfoJson::class.java,
        java.lang.Integer::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // mask0 tells the constructor which fields to default, and the trailing null fills the marker
    // parameter.
    return localConstructor.newInstance(
      room_id,
      type_list,
      mic_room_info,
      online_members,
      member_cnt,
      anchor_announcements,
      income,
      bg_cover_info,
      pk_song_info,
      room_type,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: RoomInfoMsgJson?) {
    if (value == null) {
      // A null value cannot be written as this object; wrapping the adapter with nullSafe() writes
      // JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written, including null fields; the writer's serializeNulls setting decides
    // whether those null entries appear in the output.
    writer.name("room_id")
    nullableLongAdapter.toJson(writer, value.room_id)
    writer.name("type_list")
    nullableListOfIntAdapter.toJson(writer, value.type_list)
    writer.name("mic_room_info")
    nullableRoomMicAdapter.toJson(writer, value.mic_room_info)
    writer.name("online_members")
    nullableArrayListOfMemberDataJsonAdapter.toJson(writer, value.online_members)
    writer.name("member_cnt")
    longAdapter.toJson(writer, value.member_cnt)
    writer.name("anchor_announcements")
    nullableRoomContentJsonAdapter.toJson(writer, value.anchor_announcements)
    writer.name("income")
    nullableLongAdapter.toJson(writer, value.income)
    writer.name("bg_cover_info")
    nullableBgCoverJsonAdapter.toJson(writer, value.bg_cover_info)
    writer.name("pk_song_info")
    nullablePkSongInfoJsonAdapter.toJson(writer, value.pk_song_info)
    writer.name("room_type")
    nullableIntAdapter.toJson(writer, value.room_type)
    writer.endObject()
  }
}
