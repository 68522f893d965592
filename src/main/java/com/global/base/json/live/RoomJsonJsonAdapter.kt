/*
 * Converts RoomJson values to and from JSON objects with Moshi, in the shape of Moshi's Kotlin
 * code-generated adapters. The constructor asks the given Moshi for one delegate adapter per
 * distinct property type. The options table fixes the index of each of the 89 JSON names that
 * fromJson reads. fromJson records each recognised name in three bit masks. When every name
 * appears, it calls the RoomJson constructor directly; otherwise it calls the synthetic
 * default-argument constructor, found by reflection and cached in constructorRef. toJson writes
 * the same 89 names in the same order, so the options, the when branches, both constructor calls
 * and the writer sequence must change together.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All delegate adapters are resolved from moshi once, when this object is constructed, so a
 * failure to create an adapter for any property type surfaces here rather than on the first parse;
 * after that the only state kept between calls is the cached constructor.
 */
class RoomJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RoomJson>() {
  /**
   * selectName returns a name's position in this list. That position is both the when branch index
   * and, through the mask layout, the bit cleared for the name. Inserting a name in the middle
   * shifts every later branch and bit, so a new name must go at the end, with a matching branch,
   * mask bit and constructor slot. Options pre-encodes the names, which lets the reader match a
   * key without building a String for it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("room_id", "mid", "ct", "ut",
      "type", "status", "title", "cover", "cover_id", "income", "member_cnt", "theme_list",
      "character_setting", "member", "heat", "live_on", "channel_items", "welcome_msg",
      "attention_msg", "support_sei", "dataType", "liveRankDataJson", "tag_url", "flag",
      "turntable_status", "gaming_game_id", "gaming_game_status", "show_id", "mark_info",
      "group_info", "ticket", "scoreboard_status", "show_box_icon", "room_exp", "has_password",
      "password", "up_mic_status", "update_password_level", "vip_bg_cover_level", "special_icon",
      "bg_cover_info", "red_packet_status", "cover_frame", "cover_frame_1", "cover_frame_bg",
      "update_pwd_et", "custom_bg_et", "custom_bg_cover", "custom_bg_cover_id", "custom_bg_expires_in",
      "enable_custom_bg_cover", "room_history_msg", "mic_count", "broadcast_id", "rocket_status", "pool_no", "ext",
      "pk_info", "pk_status", "song_in_room_pk_status", "pk_room_info", "style", "pk_score", "pk_id", "is_family_pk_room",
      "game_tag", "ludo_info", "room_members", "mic_list", "empty_mic_count", "song_name", "room_desc", "isFeedback",
      "att_list", "feed_game_info", "follow_info", "new_show_id", "mode_id", "theme_type",
      "show_welcome_tag", "max_mic_cnt", "medals", "online_avatar_list", "host_name", "pk_new_info", "is_pk_room",
      "game_icon", "rocket_icon", "spectator_topic_status")

  /**
   * One delegate serves every non-null Long property: room_id, mid, ct, ut, cover_id, income,
   * member_cnt and mode_id. The trailing string in each moshi.adapter call is only the first
   * property that uses the delegate, not a limit on where it is used.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "room_id")

  /**
   * Uses the primitive Int class, so it serves the properties whose branches reject JSON null:
   * type, status, heat, live_on, turntable_status, gaming_game_id and gaming_game_status.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

  /**
   * Shared by every String property; a JSON null yields a Kotlin null instead of an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * theme_list is read as a List while character_setting below is read as an ArrayList, so the two
   * are looked up separately even though they hold the same element type.
   */
  private val nullableListOfLiveTagJsonAdapter: JsonAdapter<List<LiveTagJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LiveTagJson::class.java),
      emptySet(), "theme_list")

  private val nullableArrayListOfLiveTagJsonAdapter:
      JsonAdapter<ArrayList<LiveTagJson>?> = moshi.adapter(Types.newParameterizedType(
      ArrayList::class.java, LiveTagJson::class.java), emptySet(), "character_setting")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  private val nullableListOfChannelJsonAdapter: JsonAdapter<List<ChannelJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChannelJson::class.java),
      emptySet(), "channel_items")

  /**
   * Int::class.javaObjectType asks for the boxed Integer adapter, which accepts JSON null, unlike
   * intAdapter, which is looked up with the primitive class.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "support_sei")

  private val nullableLiveRankDataJsonAdapter: JsonAdapter<LiveRankDataJson?> =
      moshi.adapter(LiveRankDataJson::class.java, emptySet(), "liveRankDataJson")

  private val nullableFlagJsonAdapter: JsonAdapter<FlagJson?> =
      moshi.adapter(FlagJson::class.java, emptySet(), "flag")

  /**
   * The boxed Long delegate, for the Long properties that may be null, such as show_id, ticket and
   * pk_id.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "show_id")

  private val nullableMarkInfoJsonAdapter: JsonAdapter<MarkInfoJson?> =
      moshi.adapter(MarkInfoJson::class.java, emptySet(), "mark_info")

  private val nullableGroupInfoJsonAdapter: JsonAdapter<GroupInfoJson?> =
      moshi.adapter(GroupInfoJson::class.java, emptySet(), "group_info")

  private val nullableRoomExpInfoJsonAdapter: JsonAdapter<RoomExpInfoJson?> =
      moshi.adapter(RoomExpInfoJson::class.java, emptySet(), "room_exp")

  /**
   * The boxed Boolean delegate; the adapter has no non-null Boolean delegate, so every Boolean
   * property here may be null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "has_password")

  private val nullableBgCoverJsonAdapter: JsonAdapter<BgCoverJson?> =
      moshi.adapter(BgCoverJson::class.java, emptySet(), "bg_cover_info")

  /**
   * The element type is the boxed Integer because a generic type argument cannot be primitive.
   */
  private val nullableArrayListOfIntAdapter: JsonAdapter<ArrayList<Int>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
          Int::class.javaObjectType), emptySet(), "mic_count")

  /**
   * Looked up for Any, so whatever JSON value ext holds is kept as plain structures: objects as
   * Maps, arrays as Lists and numbers as Doubles.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
      emptySet(), "ext")

  private val nullablePkInfoJsonAdapter: JsonAdapter<PkInfoJson?> =
      moshi.adapter(PkInfoJson::class.java, emptySet(), "pk_info")

  /**
   * pk_room_info is itself a RoomJson. Nested rooms are therefore read and written by a RoomJson
   * adapter from the same Moshi and go through this same logic recursively, and each nested room
   * can carry its own pk_room_info.
   */
  private val nullableRoomJsonAdapter: JsonAdapter<RoomJson?> =
    moshi.adapter(RoomJson::class.java, emptySet(), "pk_room_info")

  private val nullableLudoInfoJsonAdapter: JsonAdapter<LudoInfoJson?> =
      moshi.adapter(LudoInfoJson::class.java, emptySet(), "ludo_info")

  /**
   * Serves both room_members and att_list, which share the MemberJson element type.
   */
  private val nullableArrayListOfMemberJsonAdapter: JsonAdapter<ArrayList<MemberJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
          MemberJson::class.java), emptySet(), "room_members")

  private val nullableArrayListOfMicJsonAdapter: JsonAdapter<ArrayList<MicJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MicJson::class.java),
          emptySet(), "mic_list")

  private val nullableFeedGameInfoJsonAdapter: JsonAdapter<FeedGameInfoJson?> =
      moshi.adapter(FeedGameInfoJson::class.java, emptySet(), "feed_game_info")

  private val nullableFollowMemberJsonAdapter: JsonAdapter<FollowMemberJson?> =
      moshi.adapter(FollowMemberJson::class.java, emptySet(), "follow_info")

  private val nullableArrayListOfLiveMedalJsonAdapter: JsonAdapter<ArrayList<LiveMedalJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
          LiveMedalJson::class.java), emptySet(), "medals")

  private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
          emptySet(), "online_avatar_list")

  private val nullablePkNewJsonAdapter: JsonAdapter<PkNewJson?> =
      moshi.adapter(PkNewJson::class.java, emptySet(), "pk_new_info")

  @Volatile
  private var constructorRef: Constructor<RoomJson>? = null

  /**
   * Names the adapter as generated for RoomJson; 30 is only the initial capacity of the builder.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("RoomJson").append(')') }

  /**
   * Reads one JSON object into a RoomJson. The reader must be at a BEGIN_OBJECT token, since
   * beginObject throws otherwise, so a top-level JSON null is not handled here and needs
   * nullSafe() around this adapter.
   */
  override fun fromJson(reader: JsonReader): RoomJson {
    // The non-null properties start at zero rather than null because the slow path passes them to
    // primitive long and int parameters, where Constructor.newInstance cannot unbox a null. When a
    // name is absent, its bit stays set and the constructor default replaces the local, so these
    // starting values never reach the object.
    var room_id: Long? = 0L
    var mid: Long? = 0L
    var ct: Long? = 0L
    var ut: Long? = 0L
    var type: Int? = 0

    var status: Int? = 0

    // Nullable properties start as null. An absent name still defers to the constructor default,
    // which may differ from null.
    var title: String? = null
    var cover: String? = null
    var cover_id: Long? = 0L
    var income: Long? = 0L
    var member_cnt: Long? = 0L
    var theme_list: List<LiveTagJson>? = null
    var character_setting: ArrayList<LiveTagJson>? = null
    var member: MemberJson? = null

    var heat: Int? = 0

    var live_on: Int? = 0

    var channel_items: List<ChannelJson>? = null

    var welcome_msg: String? = null
    var attention_msg: String? = null
    var support_sei: Int? = null
    var dataType: Int? = null
    var liveRankDataJson: LiveRankDataJson? = null
    var tag_url: String? = null
    var flag: FlagJson? = null

    var turntable_status: Int? = 0
    var gaming_game_id: Int? = 0
    var gaming_game_status: Int? = 0
    var show_id: Long? = null
    var mark_info: MarkInfoJson? = null
    var group_info: GroupInfoJson? = null
    var ticket: Long? = null
    var scoreboard_status: Int? = null
    var show_box_icon: Int? = null
    var room_exp: RoomExpInfoJson? = null
    var has_password: Boolean? = null
    var password: String? = null
    var up_mic_status: Int? = null
    var update_password_level: Int? = null
    var vip_bg_cover_level: Int? = null
    var special_icon: String? = null
    var bg_cover_info: BgCoverJson? = null
    var red_packet_status: Int? = null
    var cover_frame: String? = null

    var cover_frame_1: String? = null
    var cover_frame_bg:String? = null
    var update_pwd_et: Long? = null
    var custom_bg_et: Long? = null
    var custom_bg_cover: String? = null
    var custom_bg_cover_id: Long? = null
    var custom_bg_expires_in: Long? = null
    var enable_custom_bg_cover: Boolean? = null
    var room_history_msg: Int? = null
    var mic_count: ArrayList<Int>? = null
    var broadcast_id: Long? = null
    var rocket_status: Int? = null

    var pool_no: Long? = null
    var ext: Any? = null
    var pk_info: PkInfoJson? = null
    var pk_status: Int? = null

    var song_in_room_pk_status: Int? = null
    // Holds a whole nested RoomJson, parsed by the recursive delegate.
    var pk_room_info: RoomJson? = null
    var style: Int? = null
    var pk_score: Long? = null
    var pk_id: Long? = null
    var is_family_pk_room: Boolean? = null

    var game_tag: String? = null
    var ludo_info: LudoInfoJson? = null
    var room_members: ArrayList<MemberJson>? = null
    var mic_list: ArrayList<MicJson>? = null
    var empty_mic_count: Int? = null
    var song_name: String? = null
    var room_desc: String? = null
    var isFeedback: Boolean? = null
    var att_list: ArrayList<MemberJson>? = null
    var feed_game_info: FeedGameInfoJson? = null
    var follow_info: FollowMemberJson? = null
    var new_show_id: String? = null
    // mode_id is the only local after index 63 that starts at 0L, because its constructor slot is
    // a primitive long.
    var mode_id: Long? = 0L
    var theme_type: Long? = null
    var show_welcome_tag: Boolean? = null
    var max_mic_cnt: Int? = null
    var medals: ArrayList<LiveMedalJson>? = null
    var online_avatar_list: ArrayList<String>? = null
    var host_name: String? = null

    var pk_new_info: PkNewJson? = null
    var is_pk_room: Boolean? = null
    var game_icon: String? = null
    var rocket_icon: String? = null
    var spectator_topic_status: Int? = null

    // Cleared bits mark parameters read from JSON; set bits use the constructor defaults.
    // mask1 covers names 0-31, mask0 names 32-63, mask2 names 64-88.
    var mask0 = -1
    // Starting at -1 sets all 32 bits. For example, JSON holding only room_id and title clears
    // 0x01 and 0x40, leaving mask1 at 0xffffffbe and mask0 and mask2 at -1.
    var mask1 = -1
    var mask2 = -1

    // Consumes the opening brace. The loop then handles keys in whatever order the JSON lists
    // them; the masks make the order irrelevant.
    reader.beginObject()
    // hasNext is false at the closing brace. An empty object {} therefore skips the loop and
    // leaves all three masks at -1, taking the slow path with every constructor default.
    while (reader.hasNext()) {
      // Returns the key's index in options, or -1 for any key not listed. Matching is exact, so a
      // key that differs only in case goes to the skip branch.
      when (reader.selectName(options)) {
        // A JSON null here is rejected. Either the primitive delegate throws on the null token, or
        // its null result is turned into a JsonDataException by Util.unexpectedNull, naming the
        // property and the reader path. Either way, non-null properties never hold null after this
        // branch.
        0 -> {
          room_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("room_id",
              "room_id", reader)
          // Clearing bit 0 of mask1 (0x01.inv() is 0xfffffffe) tells the constructor to use
          // room_id as read instead of its default.
          mask1 = mask1 and 0x01.inv()
        }
        1 -> {
          // If a key appears twice, the later value replaces the earlier one, and clearing the
          // same bit again changes nothing.
          mid = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mid", "mid", reader)
          mask1 = mask1 and 0x02.inv()
        }
        2 -> {
          ct = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ct", "ct", reader)
          mask1 = mask1 and 0x04.inv()
        }
        3 -> {
          ut = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ut", "ut", reader)
          mask1 = mask1 and 0x08.inv()
        }
        4 -> {
          type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask1 = mask1 and 0x10.inv()
        }
        5 -> {
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask1 = mask1 and 0x20.inv()
        }
        6 -> {
          // A JSON null still clears bit 0x40. An explicit null therefore overrides title's
          // constructor default, while an absent title keeps that default.
          title = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0x40.inv()

        }
        7 -> {
          cover = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0x80.inv()

        }
        // Each branch clears bit 1 shl index within its mask: cover_id is index 8, so it clears
        // 0x100.
        8 -> {
          cover_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover_id",
              "cover_id", reader)
          mask1 = mask1 and 0x100.inv()
        }
        9 -> {
          income = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("income", "income",
              reader)
          mask1 = mask1 and 0x200.inv()
        }
        10 -> {
          member_cnt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("member_cnt",
              "member_cnt", reader)
          mask1 = mask1 and 0x400.inv()
        }
        11 -> {
          // The list delegate decodes each element with the LiveTagJson adapter; a JSON null for
          // the whole list stores null.
          theme_list = nullableListOfLiveTagJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x800.inv()
        }
        12 -> {
          character_setting = nullableArrayListOfLiveTagJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x1000.inv()
        }
        13 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x2000.inv()
        }
        14 -> {
          heat = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("heat", "heat", reader)
          mask1 = mask1 and 0x4000.inv()
        }
        15 -> {
          live_on = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("live_on", "live_on",
              reader)
          mask1 = mask1 and 0x8000.inv()
        }
        16 -> {
          channel_items = nullableListOfChannelJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x10000.inv()
        }
        17 -> {
          welcome_msg = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0x20000.inv()
        }
        18 -> {
          attention_msg = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0x40000.inv()
        }
        19 -> {
          // Unlike the Int branches above, support_sei accepts null through the boxed delegate,
          // and the null is kept because its bit is cleared.
          support_sei = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0x80000.inv()
        }
        20 -> {
          dataType = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0x100000.inv()
        }
        21 -> {
          liveRankDataJson = nullableLiveRankDataJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x200000.inv()
        }
        22 -> {
          tag_url = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0x400000.inv()
        }
        23 -> {
          flag = nullableFlagJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x800000.inv()
        }

        24 -> {
          turntable_status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "turntable_status", "turntable_status", reader)
          mask1 = mask1 and 0x1000000.inv()
        }
        25 -> {
          gaming_game_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "gaming_game_id", "gaming_game_id", reader)
          mask1 = mask1 and 0x2000000.inv()
        }
        26 -> {
          gaming_game_status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "gaming_game_status", "gaming_game_status", reader)
          mask1 = mask1 and 0x4000000.inv()
        }
        27 -> {
          // show_id and ticket use the nullable Long delegate, so JSON null is accepted here even
          // though cover_id and income reject it.
          show_id = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0x8000000.inv()
        }
        28 -> {
          mark_info = nullableMarkInfoJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x10000000.inv()
        }
        29 -> {
          group_info = nullableGroupInfoJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0x20000000.inv()
        }
        30 -> {
          ticket = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0x40000000.inv()
        }
        31 -> {
          scoreboard_status = nullableIntAdapter.fromJson(reader)
          // 0x80000000 is too large for an Int literal, so toInt() gives the Int with only the
          // sign bit set, and inv() then gives 0x7fffffff, clearing bit 31 for scoreboard_status.
          mask1 = mask1 and 0x80000000.toInt().inv()
        }
        // Index 32 starts again at bit 0x01, now in mask0, because one Int holds only 32 bits;
        // mask0 lines up with constructor parameters 32-63.
        32 -> {
          show_box_icon = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x01.inv()
        }
        33 -> {
          room_exp = nullableRoomExpInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x02.inv()
        }
        34 -> {
          has_password = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x04.inv()
        }
        35 -> {
          password = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x08.inv()
        }
        36 -> {
          up_mic_status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        37 -> {
          update_password_level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        38 -> {
          vip_bg_cover_level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        39 -> {
          special_icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        40 -> {
          bg_cover_info =  nullableBgCoverJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }

        41 -> {
          red_packet_status =  nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }

        42 -> {
          cover_frame = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }

        43 -> {
          cover_frame_1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }

        44 -> {
          cover_frame_bg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000.inv()
        }

        45 -> {
          update_pwd_et = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }

        46 -> {
          custom_bg_et = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x4000.inv()
        }

        47 -> {
          custom_bg_cover = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8000.inv()
        }

        48 -> {
          custom_bg_cover_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x10000.inv()
        }

        49 -> {
          custom_bg_expires_in = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x20000.inv()
        }

        50 -> {
          enable_custom_bg_cover = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x40000.inv()
        }

        51 -> {
          room_history_msg = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x80000.inv()
        }

        52 -> {
          mic_count = nullableArrayListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x100000.inv()
        }

        53 -> {
          broadcast_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x200000.inv()
        }

        54 -> {
          rocket_status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x400000.inv()
        }

        55 -> {
          pool_no = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x800000.inv()
        }

        56 -> {
          // ext takes any JSON shape, including a bare number or string, since the delegate was
          // looked up for Any.
          ext = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000000.inv()
        }
        57 -> {
          pk_info = nullablePkInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000000.inv()
        }

        58 -> {
          pk_status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x4000000.inv()
        }
        59 -> {
          song_in_room_pk_status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x8000000.inv()
        }
        60 -> {
          // A nested room runs a full fromJson of its own, with its own local masks, before this
          // loop resumes with the next key.
          pk_room_info = nullableRoomJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x10000000.inv()
        }
        61 -> {
          style = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20000000.inv()
        }
        62 -> {
          pk_score = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x40000000.inv()
        }
        63 -> {
          pk_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x80000000.toInt().inv()
        }
        // Index 64 starts mask2 at bit 0x01; mask2 covers the last 25 names.
        64 -> {
          is_family_pk_room = nullableBooleanAdapter.fromJson(reader)
          mask2 = mask2 and 0x01.inv()
        }
        65 -> {
          game_tag = nullableStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x02.inv()
        }
        66 -> {
          ludo_info = nullableLudoInfoJsonAdapter.fromJson(reader)
          mask2 = mask2 and 0x04.inv()
        }
        67 -> {
          room_members = nullableArrayListOfMemberJsonAdapter.fromJson(reader)
          mask2 = mask2 and 0x08.inv()
        }
        68 -> {
          mic_list = nullableArrayListOfMicJsonAdapter.fromJson(reader)
          mask2 = mask2 and 0x10.inv()
        }
        69 -> {
          empty_mic_count = nullableIntAdapter.fromJson(reader)
          mask2 = mask2 and 0x20.inv()
        }
        70 -> {
          song_name = nullableStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x40.inv()
        }
        71 -> {
          room_desc = nullableStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x80.inv()
        }
        72 -> {
          isFeedback = nullableBooleanAdapter.fromJson(reader)
          mask2 = mask2 and 0x100.inv()
        }
        73 -> {
          // att_list reuses the room_members delegate because both are ArrayLists of MemberJson.
          att_list = nullableArrayListOfMemberJsonAdapter.fromJson(reader)
          mask2 = mask2 and 0x200.inv()
        }
        74 -> {
          feed_game_info = nullableFeedGameInfoJsonAdapter.fromJson(reader)
          mask2 = mask2 and 0x400.inv()
        }
        75 -> {
          follow_info = nullableFollowMemberJsonAdapter.fromJson(reader)
          mask2= mask2 and 0x800.inv()
        }
        76 -> {
          new_show_id = nullableStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x1000.inv()
        }
        77 -> {
          // mode_id is the only name past index 63 that rejects JSON null, matching its primitive
          // long constructor slot.
          mode_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode_id",
              "mode_id", reader)
          mask2 = mask2 and 0x2000.inv()
        }
        78 -> {
          theme_type = nullableLongAdapter.fromJson(reader)
          mask2 = mask2 and 0x4000.inv()
        }
        79 -> {
          show_welcome_tag = nullableBooleanAdapter.fromJson(reader)
          mask2 = mask2 and 0x8000.inv()
        }
        80 -> {
          max_mic_cnt = nullableIntAdapter.fromJson(reader)
          mask2 = mask2 and 0x10000.inv()
        }
        81 -> {
          medals = nullableArrayListOfLiveMedalJsonAdapter.fromJson(reader)
          mask2 = mask2 and 0x20000.inv()
        }
        82 -> {
          online_avatar_list = nullableArrayListOfStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x40000.inv()
        }
        83 -> {
          host_name = nullableStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x80000.inv()
        }
        84 -> {
          pk_new_info = nullablePkNewJsonAdapter.fromJson(reader)
          mask2 = mask2 and 0x100000.inv()
        }
        85 -> {
          is_pk_room = nullableBooleanAdapter.fromJson(reader)
          mask2 = mask2 and 0x200000.inv()
        }
        86 -> {
          game_icon = nullableStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x400000.inv()
        }
        87 -> {
          rocket_icon = nullableStringAdapter.fromJson(reader)
          mask2 = mask2 and 0x800000.inv()
        }
        88 -> {
          spectator_topic_status = nullableIntAdapter.fromJson(reader)
          // Bit 0x1000000 is bit 24, the highest bit any branch clears.
          mask2 = mask2 and 0x1000000.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // After selectName returns -1, the unmatched name has not been consumed, so skipName is
          // needed before skipValue can move past the value, including nested objects or arrays.
          // If the reader has failOnUnknown set, skipping throws instead, so unknown keys become
          // errors.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace and leaves the reader just after this object, ready for the
    // caller's next token.
    reader.endObject()
    // This is the direct-constructor path, taken only when every name that has a bit was present.
    // mask0 == 0 and mask1 == 0 mean all of 0-63 were read. mask2 == 0xfe000000 means bits 0-24
    // (names 64-88) were read and the unused top 7 bits are untouched.
    if (mask0 == 0x00 && mask1 == 0x00 && mask2 == 0xfe000000.toInt()) {
      // Each !! here is on a non-null property whose branch either assigned a value or threw, and
      // the fast-path condition guarantees that every branch ran, so none of them can throw.
      // theme_list and channel_items are cast to MutableList? only to match parameter types; List
      // and MutableList are the same java.util.List at runtime, so the cast checks nothing more.
      return RoomJson(
        room_id = room_id!!,
        mid = mid!!,
        ct = ct!!,
        ut = ut!!,
        type = type!!,
        status = status!!,
        title = title,
        cover = cover,
        cover_id = cover_id!!,
        income = income!!,
        member_cnt = member_cnt!!,
        theme_list = theme_list as MutableList<LiveTagJson>?,
        character_setting = character_setting,
        member = member,
        heat = heat!!,
        live_on = live_on!!,
        channel_items = channel_items as MutableList<ChannelJson>?,
        welcome_msg = welcome_msg,
        attention_msg = attention_msg,
        support_sei = support_sei,
        dataType = dataType,
        liveRankDataJson = liveRankDataJson,
        tag_url = tag_url,
        flag = flag,
        turntable_status = turntable_status!!,
        gaming_game_id = gaming_game_id!!,
        gaming_game_status = gaming_game_status!!,
        show_id = show_id,
        mark_info = mark_info,
        group_info = group_info,
        ticket = ticket,
        scoreboard_status = scoreboard_status,
        show_box_icon = show_box_icon,
        room_exp = room_exp,
        has_password = has_password,
        password = password,
        up_mic_status = up_mic_status,
        update_password_level = update_password_level,
        vip_bg_cover_level = vip_bg_cover_level,
        special_icon = special_icon,
        bg_cover_info = bg_cover_info,
        red_packet_status = red_packet_status,
        cover_frame = cover_frame,
        cover_frame_1 = cover_frame_1,
        cover_frame_bg = cover_frame_bg,
        update_pwd_et = update_pwd_et,
        custom_bg_et = custom_bg_et,
        custom_bg_cover = custom_bg_cover,
        custom_bg_cover_id = custom_bg_cover_id,
        custom_bg_expires_in = custom_bg_expires_in,
        enable_custom_bg_cover = enable_custom_bg_cover,
        room_history_msg = room_history_msg,
        mic_count = mic_count,
        broadcast_id = broadcast_id,
        rocket_status = rocket_status,
        pool_no = pool_no,
        ext = ext,
        pk_info = pk_info,
        pk_status = pk_status,
        song_in_room_pk_status = song_in_room_pk_status,
        pk_room_info = pk_room_info,
        style = style,
        pk_score = pk_score,
        pk_id = pk_id,
        is_family_pk_room = is_family_pk_room,
        game_tag = game_tag,
        ludo_info = ludo_info,
        room_members = room_members,
        mic_list = mic_list,
        empty_mic_count = empty_mic_count,
        song_name = song_name,
        room_desc = room_desc,
        isFeedback = isFeedback,
        att_list = att_list,
        feed_game_info = feed_game_info,
        follow_info = follow_info,
        new_show_id = new_show_id,
        mode_id = mode_id!!,
        theme_type = theme_type,
        show_welcome_tag = show_welcome_tag,
        max_mic_cnt = max_mic_cnt,
        medals = medals,
        online_avatar_list = online_avatar_list,
        host_name = host_name,
        pk_new_info = pk_new_info,
        is_pk_room = is_pk_room,
        game_icon = game_icon,
        rocket_icon = rocket_icon,
        spectator_topic_status = spectator_topic_status
      )
    }

    // This is the slow path, used when any name was absent. It looks up Kotlin's synthetic
    // default-argument constructor: the 89 property types in declaration order, then three Int
    // masks, then the marker type. A mismatch in count, order or primitive versus boxed types
    // makes the lookup throw NoSuchMethodException.
    val localConstructor = this.constructorRef ?:
    RoomJson::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
      Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
      Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
      String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
      Long::class.javaPrimitiveType, List::class.java, ArrayList::class.java,
      MemberJson::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
      List::class.java, String::class.java, String::class.java,
      Int::class.javaObjectType, Int::class.javaObjectType, LiveRankDataJson::class.java,
      String::class.java, FlagJson::class.java,
      Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
      Int::class.javaPrimitiveType, Long::class.javaObjectType,
      MarkInfoJson::class.java, GroupInfoJson::class.java,
      Long::class.javaObjectType, Int::class.javaObjectType,
      Int::class.javaObjectType, RoomExpInfoJson::class.java,
      Boolean::class.javaObjectType, String::class.java,
      Int::class.javaObjectType, Int::class.javaObjectType,
      Int::class.javaObjectType, String::class.java,
      BgCoverJson::class.java, Int::class.javaObjectType,
      String::class.java, String::class.java,
      String::class.java, Long::class.javaObjectType,
      Long::class.javaObjectType, String::class.java,
      Long::class.javaObjectType, Long::class.javaObjectType,
      Boolean::class.javaObjectType, Int::class.javaObjectType,
      ArrayList::class.java, Long::class.javaObjectType,
      Int::class.javaObjectType, Long::class.javaObjectType,
      Any::class.java, PkInfoJson::class.java,
      Int::class.javaObjectType, Int::class.javaObjectType,
      RoomJson::class.java, Int::class.javaObjectType,
      Long::class.javaObjectType, Long::class.javaObjectType,
      Boolean::class.javaObjectType, String::class.java,
      LudoInfoJson::class.java, ArrayList::class.java,
      ArrayList::class.java, Int::class.javaObjectType,
      String::class.java, String::class.java, Boolean::class.javaObjectType,
      ArrayList::class.java, FeedGameInfoJson::class.java, FollowMemberJson::class.java, String::class.java,
      Long::class.javaPrimitiveType, Long::class.javaObjectType, Boolean::class.javaObjectType,
      Integer::class.javaObjectType, ArrayList::class.java, ArrayList::class.java, String::class.java,
      PkNewJson::class.java, Boolean::class.javaObjectType, String::class.java, String::class.java,
      Int::class.javaObjectType,
      Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
      Int::class.javaPrimitiveType,
      Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

    // The masks go in parameter order: mask1 for 0-31, mask0 for 32-63 and mask2 for 64-88. Each
    // position whose bit is still set gets the constructor default instead of the value passed.
    // The final null fills the marker parameter.
    return localConstructor.newInstance(
      room_id,
      mid,
      ct,
      ut,
      type,
      status,
      title,
      cover,
      cover_id,
      income,
      member_cnt,
      theme_list,
      character_setting,
      member,
      heat,
      live_on,
      channel_items,
      welcome_msg,
      attention_msg,
      support_sei,
      dataType,
      liveRankDataJson,
      tag_url,
      flag,
      turntable_status,
      gaming_game_id,
      gaming_game_status,
      show_id,
      mark_info,
      group_info,
      ticket,
      scoreboard_status,
      show_box_icon,
      room_exp,
      has_password,
      password,
      up_mic_status,
      update_password_level,
      vip_bg_cover_level,
      special_icon,
      bg_cover_info,
      red_packet_status,
      cover_frame,
      cover_frame_1,
      cover_frame_bg,
      update_pwd_et,
      custom_bg_et,
      custom_bg_cover,
      custom_bg_cover_id,
      custom_bg_expires_in,
      enable_custom_bg_cover,
      room_history_msg,
      mic_count,
      broadcast_id,
      rocket_status,
      pool_no,
      ext,
      pk_info,
      pk_status,
      song_in_room_pk_status,
      pk_room_info,
      style,
      pk_score,
      pk_id,
      is_family_pk_room,
      game_tag,
      ludo_info,
      room_members,
      mic_list,
      empty_mic_count,
      song_name,
      room_desc,
      isFeedback,
      att_list,
      feed_game_info,
      follow_info,
      new_show_id,
      mode_id,
      theme_type,
      show_welcome_tag,
      max_mic_cnt,
      medals,
      online_avatar_list,
      host_name,
      pk_new_info,
      is_pk_room,
      game_icon,
      rocket_icon,
      spectator_topic_status,
      mask1,
      mask0,
      mask2,
      null
    )
  }

  /**
   * Writes every property under the same name fromJson reads, in options order. Moshi drops a null
   * value together with its name unless the writer has serializeNulls on. Output with such gaps is
   * read back through the slow path, where the constructor defaults fill the missing names, not
   * null.
   */
  override fun toJson(writer: JsonWriter, value_: RoomJson?) {
    // This adapter writes objects only; wrapping it with nullSafe() makes a null room come out as
    // JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // JsonWriter needs a value after every name, so each name call must stay paired with the value
    // call that follows it.
    writer.name("room_id")
    // Non-null Long and Int values go through the primitive delegates, and nullable ones through
    // the boxed delegates, mirroring the reader side.
    longAdapter.toJson(writer, value_.room_id)
    writer.name("mid")
    longAdapter.toJson(writer, value_.mid)
    writer.name("ct")
    longAdapter.toJson(writer, value_.ct)
    writer.name("ut")
    longAdapter.toJson(writer, value_.ut)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("title")
    // When title is null, the nullable delegate writes JSON null, which the writer drops along
    // with the name unless serializeNulls is enabled.
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value_.cover)
    writer.name("cover_id")
    longAdapter.toJson(writer, value_.cover_id)
    writer.name("income")
    longAdapter.toJson(writer, value_.income)
    writer.name("member_cnt")
    longAdapter.toJson(writer, value_.member_cnt)
    writer.name("theme_list")
    // Lists go through their collection delegates, which write a JSON array and encode each
    // element with its element adapter.
    nullableListOfLiveTagJsonAdapter.toJson(writer, value_.theme_list)
    writer.name("character_setting")
    nullableArrayListOfLiveTagJsonAdapter.toJson(writer, value_.character_setting)
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("heat")
    intAdapter.toJson(writer, value_.heat)
    writer.name("live_on")
    intAdapter.toJson(writer, value_.live_on)
    writer.name("channel_items")
    nullableListOfChannelJsonAdapter.toJson(writer, value_.channel_items)
    writer.name("welcome_msg")
    nullableStringAdapter.toJson(writer, value_.welcome_msg)
    writer.name("attention_msg")
    nullableStringAdapter.toJson(writer, value_.attention_msg)
    writer.name("support_sei")
    nullableIntAdapter.toJson(writer, value_.support_sei)
    writer.name("dataType")
    nullableIntAdapter.toJson(writer, value_.dataType)
    writer.name("liveRankDataJson")
    nullableLiveRankDataJsonAdapter.toJson(writer, value_.liveRankDataJson)
    writer.name("tag_url")
    nullableStringAdapter.toJson(writer, value_.tag_url)
    writer.name("flag")
    nullableFlagJsonAdapter.toJson(writer, value_.flag)
    writer.name("turntable_status")
    intAdapter.toJson(writer, value_.turntable_status)
    writer.name("gaming_game_id")
    intAdapter.toJson(writer, value_.gaming_game_id)
    writer.name("gaming_game_status")
    intAdapter.toJson(writer, value_.gaming_game_status)
    writer.name("show_id")
    nullableLongAdapter.toJson(writer, value_.show_id)
    writer.name("mark_info")
    nullableMarkInfoJsonAdapter.toJson(writer, value_.mark_info)
    writer.name("group_info")
    nullableGroupInfoJsonAdapter.toJson(writer, value_.group_info)
    writer.name("ticket")
    nullableLongAdapter.toJson(writer, value_.ticket)
    writer.name("scoreboard_status")
    nullableIntAdapter.toJson(writer, value_.scoreboard_status)
    writer.name("show_box_icon")
    nullableIntAdapter.toJson(writer, value_.show_box_icon)
    writer.name("room_exp")
    nullableRoomExpInfoJsonAdapter.toJson(writer, value_.room_exp)
    writer.name("has_password")
    nullableBooleanAdapter.toJson(writer, value_.has_password)
    writer.name("password")
    nullableStringAdapter.toJson(writer, value_.password)
    writer.name("up_mic_status")
    nullableIntAdapter.toJson(writer, value_.up_mic_status)
    writer.name("update_password_level")
    nullableIntAdapter.toJson(writer, value_.update_password_level)
    writer.name("vip_bg_cover_level")
    nullableIntAdapter.toJson(writer, value_.vip_bg_cover_level)
    writer.name("special_icon")
    nullableStringAdapter.toJson(writer, value_.special_icon)
    writer.name("bg_cover_info")
    nullableBgCoverJsonAdapter.toJson(writer, value_.bg_cover_info)
    writer.name("red_packet_status")
    nullableIntAdapter.toJson(writer, value_.red_packet_status)
    writer.name("cover_frame")
    nullableStringAdapter.toJson(writer, value_.cover_frame)
    writer.name("cover_frame_1")
    nullableStringAdapter.toJson(writer, value_.cover_frame_1)

    // cover_frame_bg follows cover_frame_1 here as it does in options, keeping the writer order
    // matched to the reader's indices.
    writer.name("cover_frame_bg")
    nullableStringAdapter.toJson(writer, value_.cover_frame_bg)
    writer.name("update_pwd_et")
    nullableLongAdapter.toJson(writer, value_.update_pwd_et)
    writer.name("custom_bg_et")
    nullableLongAdapter.toJson(writer, value_.custom_bg_et)
    writer.name("custom_bg_cover")
    nullableStringAdapter.toJson(writer, value_.custom_bg_cover)
    writer.name("custom_bg_cover_id")
    nullableLongAdapter.toJson(writer, value_.custom_bg_cover_id)
    writer.name("custom_bg_expires_in")
    nullableLongAdapter.toJson(writer, value_.custom_bg_expires_in)
    writer.name("enable_custom_bg_cover")
    nullableBooleanAdapter.toJson(writer, value_.enable_custom_bg_cover)
    writer.name("room_history_msg")
    nullableIntAdapter.toJson(writer, value_.room_history_msg)
    writer.name("mic_count")
    nullableArrayListOfIntAdapter.toJson(writer, value_.mic_count)
    writer.name("broadcast_id")
    nullableLongAdapter.toJson(writer, value_.broadcast_id)
    writer.name("rocket_status")
    nullableIntAdapter.toJson(writer, value_.rocket_status)

    writer.name("pool_no")
    nullableLongAdapter.toJson(writer, value_.pool_no)
    writer.name("ext")
    // ext is written through the Any delegate, so what appears depends on the runtime type of the
    // value ext holds.
    nullableAnyAdapter.toJson(writer, value_.ext)
    writer.name("pk_info")
    nullablePkInfoJsonAdapter.toJson(writer, value_.pk_info)
    writer.name("pk_status")
    nullableIntAdapter.toJson(writer, value_.pk_status)
    writer.name("song_in_room_pk_status")
    nullableIntAdapter.toJson(writer, value_.song_in_room_pk_status)
    writer.name("pk_room_info")
    // A nested room is written with its full set of names again, recursing for as long as
    // pk_room_info values chain.
    nullableRoomJsonAdapter.toJson(writer, value_.pk_room_info)
    writer.name("style")
    nullableIntAdapter.toJson(writer, value_.style)
    writer.name("pk_score")
    nullableLongAdapter.toJson(writer, value_.pk_score)
    writer.name("pk_id")
    nullableLongAdapter.toJson(writer, value_.pk_id)
    writer.name("is_family_pk_room")
    nullableBooleanAdapter.toJson(writer, value_.is_family_pk_room)
    writer.name("game_tag")
    nullableStringAdapter.toJson(writer, value_.game_tag)
    writer.name("ludo_info")
    nullableLudoInfoJsonAdapter.toJson(writer, value_.ludo_info)
    writer.name("room_members")
    nullableArrayListOfMemberJsonAdapter.toJson(writer, value_.room_members)
    writer.name("mic_list")
    nullableArrayListOfMicJsonAdapter.toJson(writer, value_.mic_list)
    writer.name("empty_mic_count")
    nullableIntAdapter.toJson(writer, value_.empty_mic_count)
    writer.name("song_name")
    nullableStringAdapter.toJson(writer, value_.song_name)
    writer.name("room_desc")
    nullableStringAdapter.toJson(writer, value_.room_desc)
    writer.name("isFeedback")
    nullableBooleanAdapter.toJson(writer, value_.isFeedback)
    writer.name("att_list")
    // att_list shares the room_members delegate, as on the reader side.
    nullableArrayListOfMemberJsonAdapter.toJson(writer, value_.att_list)
    writer.name("feed_game_info")
    nullableFeedGameInfoJsonAdapter.toJson(writer, value_.feed_game_info)
    writer.name("follow_info")
    nullableFollowMemberJsonAdapter.toJson(writer, value_.follow_info)
    writer.name("new_show_id")
    nullableStringAdapter.toJson(writer, value_.new_show_id)
    writer.name("mode_id")
    // mode_id is written through the primitive Long delegate, matching the non-null read in its
    // branch.
    longAdapter.toJson(writer, value_.mode_id)
    writer.name("theme_type")
    nullableLongAdapter.toJson(writer, value_.theme_type)
    writer.name("show_welcome_tag")
    nullableBooleanAdapter.toJson(writer, value_.show_welcome_tag)
    writer.name("max_mic_cnt")
    nullableIntAdapter.toJson(writer, value_.max_mic_cnt)
    writer.name("medals")
    nullableArrayListOfLiveMedalJsonAdapter.toJson(writer, value_.medals)
    writer.name("online_avatar_list")
    nullableArrayListOfStringAdapter.toJson(writer, value_.online_avatar_list)
    writer.name("host_name")
    nullableStringAdapter.toJson(writer, value_.host_name)
    writer.name("pk_new_info")
    nullablePkNewJsonAdapter.toJson(writer, value_.pk_new_info)
    writer.name("is_pk_room")
    nullableBooleanAdapter.toJson(writer, value_.is_pk_room)
    writer.name("game_icon")
    nullableStringAdapter.toJson(writer, value_.game_icon)
    writer.name("rocket_icon")
    nullableStringAdapter.toJson(writer, value_.rocket_icon)
    writer.name("spectator_topic_status")
    nullableIntAdapter.toJson(writer, value_.spectator_topic_status)
    // Closes the object, leaving the writer after this value, ready for a sibling or for the
    // enclosing structure to end.
    writer.endObject()
  }
}
