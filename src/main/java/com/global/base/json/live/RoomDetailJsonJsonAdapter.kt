/*
 * Converts a room-detail JSON object to and from RoomDetailJson with Moshi, handing each property
 * to a per-type adapter resolved from the Moshi instance when this adapter is built. Reading walks
 * the object once and matches keys against a fixed name table whose index order equals the
 * constructor's parameter order. It records which of the 52 defaulted properties appeared in two
 * 32-bit masks. When every one appeared, the primary constructor is called directly; otherwise a
 * reflectively found default-arguments constructor receives the masks so Kotlin fills the absent
 * ones with their declared defaults. Writing emits all 53 names in the same fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.song.SongSearchItemJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every nested adapter is requested from Moshi in the field initializers, so a type Moshi cannot
 * adapt makes construction of this adapter throw rather than the first parse. After that the only
 * mutable state is the cached constructor, and fromJson and toJson keep everything else in locals.
 */
@Suppress("PrivatePropertyName")
class RoomDetailJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RoomDetailJson>() {
  @Volatile
  private var constructorRef: Constructor<RoomDetailJson>? = null

  /**
   * The index of each name is what selectName returns, so this order must stay in step with the
   * when branches, the mask bits and the constructor parameter list. Name i for i from 1 to 31
   * maps to bit i of mask0, and name i from 32 to 52 maps to bit i-32 of mask1. Inserting or
   * moving a name shifts all of these together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("room_info", "announcements",
      "anchor_announcements", "self_member", "self_is_speak_enable", "role", "online_members",
      "on_mic", "mic_room_info", "agora_info", "share_url", "shut_up_msg", "turntable_info",
      "enable_update_pwd", "room_id", "activity_info", "rel_member", "family", "pk",
      "chat_task_panel_url", "game_entry_url", "song", "mp3_url", "volume", "message_board_dot",
      "deeplink_scheme", "room_types", "mic_frame", "mic_frame_v2", "bubble", "emoticon",
      "broadcast", "ext", "template_room_info", "room_effects_switch", "user_effects_switch",
      "down_mic_emoji", "mode_id", "room_theme_enable", "pk_song_info", "rush_song_info",
      "sdk_type", "tencent_yun_info", "is_show_right_pack_pendant", "is_show_not_disturb",
      "no_disturb_status", "enable_update_disturb_status", "game_url", "game_icon", "game_name",
      "game_type", "game_id", "game_full_screen")

  /**
   * Non-null adapter for the one required property; the last argument only labels the property in
   * Moshi's error messages.
   */
  private val roomJsonAdapter: JsonAdapter<RoomJson> = moshi.adapter(RoomJson::class.java, emptySet(), "room_info")

  /**
   * Several adapters below serve more than one property of the same type, such as the String, Int,
   * Boolean, MemberJson and RoomEffectJson ones; each is labelled with the first property that
   * uses it.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "announcements")

  private val nullableRoomContentJsonAdapter: JsonAdapter<RoomContentJson?> = moshi.adapter(RoomContentJson::class.java, emptySet(), "anchor_announcements")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> = moshi.adapter(MemberJson::class.java, emptySet(), "self_member")

  /**
   * Int::class.javaObjectType requests the boxed Integer adapter, so a JSON null can come back as
   * null. The next field requests the primitive int adapter, used only for the non-null role.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "self_is_speak_enable")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "role")

  /**
   * The declared type is ArrayList rather than List because the constructor parameter is
   * ArrayList, as the reflective lookup below also shows.
   */
  private val nullableArrayListOfMemberDataJsonAdapter: JsonAdapter<ArrayList<MemberDataJson>?> = moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MemberDataJson::class.java), emptySet(), "online_members")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "on_mic")

  private val nullableRoomMicAdapter: JsonAdapter<RoomMic?> = moshi.adapter(RoomMic::class.java, emptySet(), "mic_room_info")

  private val nullableAgoraInfoJsonAdapter: JsonAdapter<AgoraInfoJson?> = moshi.adapter(AgoraInfoJson::class.java, emptySet(), "agora_info")

  /**
   * Shared by every nullable String property, from share_url to game_name.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "share_url")

  private val nullableTurntableInfoJsonAdapter: JsonAdapter<TurntableInfoJson?> = moshi.adapter(TurntableInfoJson::class.java, emptySet(), "turntable_info")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "room_id")

  private val nullableActivityJsonAdapter: JsonAdapter<ActivityJson?> = moshi.adapter(ActivityJson::class.java, emptySet(), "activity_info")

  private val nullableFamilyBaseInfoJsonAdapter: JsonAdapter<FamilyBaseInfoJson?> = moshi.adapter(FamilyBaseInfoJson::class.java, emptySet(), "family")

  private val nullablePkRoomInfoJsonAdapter: JsonAdapter<PkRoomInfoJson?> = moshi.adapter(PkRoomInfoJson::class.java, emptySet(), "pk")

  private val nullableSongSearchItemJsonAdapter: JsonAdapter<SongSearchItemJson?> = moshi.adapter(SongSearchItemJson::class.java, emptySet(), "song")

  private val nullableRoomTypesJsonAdapter: JsonAdapter<RoomTypesJson?> = moshi.adapter(RoomTypesJson::class.java, emptySet(), "room_types")

  private val nullableDmkBubbleJsonAdapter: JsonAdapter<DmkBubbleJson?> = moshi.adapter(DmkBubbleJson::class.java, emptySet(), "bubble")

  /**
   * Elements use the boxed Integer type because generic list elements cannot be primitive.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "emoticon")

  private val nullableBroadCastTopicItemJsonAdapter: JsonAdapter<BroadCastTopicItemJson?> = moshi.adapter(BroadCastTopicItemJson::class.java, emptySet(), "broadcast")

  private val nullableTemplateRoomInfoJsonAdapter: JsonAdapter<TemplateRoomInfoJson?> = moshi.adapter(TemplateRoomInfoJson::class.java, emptySet(), "template_room_info")

  private val nullableRoomEffectJsonAdapter: JsonAdapter<RoomEffectJson?> = moshi.adapter(RoomEffectJson::class.java, emptySet(), "room_effects_switch")

  /**
   * Primitive long adapter shared by down_mic_emoji and mode_id, the two non-null Long properties.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "down_mic_emoji")

  private val nullableRoomThemeTypeJsonAdapter: JsonAdapter<RoomThemeTypeJson?> = moshi.adapter(RoomThemeTypeJson::class.java, emptySet(), "room_theme_enable")

  private val nullablePkSongInfoJsonAdapter: JsonAdapter<PkSongInfoJson?> = moshi.adapter(PkSongInfoJson::class.java, emptySet(), "pk_song_info")

  private val nullableRushSongInfoAdapter: JsonAdapter<RushSongInfo?> = moshi.adapter(RushSongInfo::class.java, emptySet(), "rush_song_info")

  private val nullableTencentYunInfoAdapter: JsonAdapter<TencentYunInfo?> = moshi.adapter(TencentYunInfo::class.java, emptySet(), "tencent_yun_info")

  /**
   * Returns a fixed description naming the target class; 36 is only the builder's starting
   * capacity.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RoomDetailJson").append(')')
    }

  /**
   * Reads exactly one JSON object. Each local is overwritten only when its key is seen, and a key
   * that appears twice keeps its later value. It throws unexpectedNull when room_info, role,
   * down_mic_emoji or mode_id is an explicit JSON null, and missingProperty when room_info is
   * absent.
   */
  override fun fromJson(reader: JsonReader): RoomDetailJson {
    // room_info has no mask bit because it has no default, so its absence is caught when the
    // object is built rather than left to Kotlin.
    var room_info: RoomJson? = null
    var announcements: List<String>? = null
    var anchor_announcements: RoomContentJson? = null
    var self_member: MemberJson? = null
    var self_is_speak_enable: Int? = null
    // Zero is only a placeholder. If role is absent, its mask bit stays set and the
    // default-arguments constructor substitutes the declared default, so this 0 never reaches the
    // object.
    var role: Int = 0
    var online_members: ArrayList<MemberDataJson>? = null
    var on_mic: Boolean? = null
    var mic_room_info: RoomMic? = null
    var agora_info: AgoraInfoJson? = null
    var share_url: String? = null
    var shut_up_msg: String? = null
    var turntable_info: TurntableInfoJson? = null
    var enable_update_pwd: Boolean? = null
    var room_id: Long? = null
    var activity_info: ActivityJson? = null
    var rel_member: MemberJson? = null
    var family: FamilyBaseInfoJson? = null
    var pk: PkRoomInfoJson? = null
    var chat_task_panel_url: String? = null
    var game_entry_url: String? = null
    var song: SongSearchItemJson? = null
    var mp3_url: String? = null
    var volume: Int? = null
    var message_board_dot: Int? = null
    var deeplink_scheme: String? = null
    var room_types: RoomTypesJson? = null
    var mic_frame: String? = null
    var mic_frame_v2: String? = null
    var bubble: DmkBubbleJson? = null
    var emoticon: List<Int>? = null
    var broadcast: BroadCastTopicItemJson? = null
    var ext: String? = null
    var template_room_info: TemplateRoomInfoJson? = null
    var room_effects_switch: RoomEffectJson? = null
    var user_effects_switch: RoomEffectJson? = null
    // Same placeholder rule as role: if the key is absent, the constructor's default replaces this
    // 0L, and the same holds for mode_id.
    var down_mic_emoji: Long = 0L
    var mode_id: Long = 0L
    var room_theme_enable: RoomThemeTypeJson? = null
    var pk_song_info: PkSongInfoJson? = null
    var rush_song_info: RushSongInfo? = null
    var sdk_type: Int? = null
    var tencent_yun_info: TencentYunInfo? = null
    var is_show_right_pack_pendant: Boolean? = null
    var is_show_not_disturb: Boolean? = null
    var no_disturb_status: Int? = null
    var enable_update_disturb_status: Boolean? = null
    var game_url: String? = null
    var game_icon: String? = null
    var game_name: String? = null
    var game_type: Int? = null
    var game_id: Int? = null
    var game_full_screen: Int? = null
    // Both masks start with every bit set, meaning use the default for every defaulted parameter.
    // A branch clears its bit once the key has been read, even when the value read is null, so an
    // explicit JSON null overrides the default of a nullable property.
    var mask0 = -1
    var mask1 = -1
    // beginObject throws if the next token is not an object, so a top-level array or null fails
    // before any field is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the position of the matching entry in options, or -1 for a name not in
      // the table.
      when (reader.selectName(options)) {
        // A JSON null here is rejected at once, and no bit is cleared because room_info is not
        // defaulted.
        0 -> room_info = roomJsonAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("room_info", "room_info", reader)
        1 -> {
          announcements = nullableListOfStringAdapter.fromJson(reader)
          // 0xfffffffd has only bit 1 cleared, so ANDing it marks announcements (index 1) as
          // supplied. The same pattern runs up to bit 31 for broadcast.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          anchor_announcements = nullableRoomContentJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          self_member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          self_is_speak_enable = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // role is non-null but defaulted, so it both rejects a JSON null and clears bit 5
          // (0xffffffdf) to show it was supplied.
          role = intAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("role", "role", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          online_members = nullableArrayListOfMemberDataJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          on_mic = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          mic_room_info = nullableRoomMicAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          agora_info = nullableAgoraInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          share_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          shut_up_msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          turntable_info = nullableTurntableInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          enable_update_pwd = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          room_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          activity_info = nullableActivityJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          rel_member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          family = nullableFamilyBaseInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          pk = nullablePkRoomInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          chat_task_panel_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          game_entry_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          song = nullableSongSearchItemJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          mp3_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          volume = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          message_board_dot = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          deeplink_scheme = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          room_types = nullableRoomTypesJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          mic_frame = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          mic_frame_v2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          bubble = nullableDmkBubbleJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          emoticon = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        31 -> {
          broadcast = nullableBroadCastTopicItemJsonAdapter.fromJson(reader)
          // 0x7fffffff clears the sign bit, the last of mask0's 32 flags, so later names continue
          // in mask1.
          mask0 = mask0 and 0x7fffffff.toInt()
        }
        32 -> {
          ext = nullableStringAdapter.fromJson(reader)
          // Index 32 starts mask1 at bit 0 (0xfffffffe), because an Int holds only 32 flags; mask1
          // covers parameters 32 through 52.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          template_room_info = nullableTemplateRoomInfoJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          room_effects_switch = nullableRoomEffectJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          user_effects_switch = nullableRoomEffectJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        36 -> {
          // Like role, this non-null Long rejects a JSON null but keeps its declared default when
          // the key is absent.
          down_mic_emoji = longAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("down_mic_emoji", "down_mic_emoji", reader)
          mask1 = mask1 and 0xffffffef.toInt()
        }
        37 -> {
          mode_id = longAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("mode_id", "mode_id", reader)
          mask1 = mask1 and 0xffffffdf.toInt()
        }
        38 -> {
          room_theme_enable = nullableRoomThemeTypeJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffbf.toInt()
        }
        39 -> {
          pk_song_info = nullablePkSongInfoJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffff7f.toInt()
        }
        40 -> {
          rush_song_info = nullableRushSongInfoAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffeff.toInt()
        }
        41 -> {
          sdk_type = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffdff.toInt()
        }
        42 -> {
          tencent_yun_info = nullableTencentYunInfoAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffbff.toInt()
        }
        43 -> {
          is_show_right_pack_pendant = nullableBooleanAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffff7ff.toInt()
        }
        44 -> {
          is_show_not_disturb = nullableBooleanAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffefff.toInt()
        }
        45 -> {
          no_disturb_status = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffdfff.toInt()
        }
        46 -> {
          enable_update_disturb_status = nullableBooleanAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffbfff.toInt()
        }
        47 -> {
          game_url = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xffff7fff.toInt()
        }
        48 -> {
          game_icon = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffeffff.toInt()
        }
        49 -> {
          game_name = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffdffff.toInt()
        }
        50 -> {
          game_type = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffbffff.toInt()
        }
        51 -> {
          game_id = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfff7ffff.toInt()
        }
        52 -> {
          game_full_screen = nullableIntAdapter.fromJson(reader)
          // Bit 20 is the highest flag used in mask1, so bits 21 to 31 are never cleared and stay
          // set.
          mask1 = mask1 and 0xffefffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so unknown structured values do not
          // upset the loop. If the reader was configured to fail on unknown names, it throws here
          // instead.
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace; only then are the masks examined.
    reader.endObject()
    // This test passes only when all 52 defaulted keys were present. mask0 == 1 leaves only bit 0
    // set, which is room_info's position and is never cleared, and mask1 == 0xffe00000 leaves only
    // the unused bits 21 to 31 set. For example, a body with every key except ext gives mask1 ==
    // 0xffe00001, fails the test and takes the reflective branch.
    if (mask0 == 1 && mask1 == 0xffe00000.toInt()) {
      // Every argument is passed explicitly, so no default is involved and no reflection is
      // needed.
      return RoomDetailJson(
          room_info = room_info ?: throw Util.missingProperty("room_info", "room_info", reader),
          announcements = announcements,
          anchor_announcements = anchor_announcements,
          self_member = self_member,
          self_is_speak_enable = self_is_speak_enable,
          role = role,
          online_members = online_members,
          on_mic = on_mic,
          mic_room_info = mic_room_info,
          agora_info = agora_info,
          share_url = share_url,
          shut_up_msg = shut_up_msg,
          turntable_info = turntable_info,
          enable_update_pwd = enable_update_pwd,
          room_id = room_id,
          activity_info = activity_info,
          rel_member = rel_member,
          family = family,
          pk = pk,
          chat_task_panel_url = chat_task_panel_url,
          game_entry_url = game_entry_url,
          song = song,
          mp3_url = mp3_url,
          volume = volume,
          message_board_dot = message_board_dot,
          deeplink_scheme = deeplink_scheme,
          room_types = room_types,
          mic_frame = mic_frame,
          mic_frame_v2 = mic_frame_v2,
          bubble = bubble,
          emoticon = emoticon,
          broadcast = broadcast,
          ext = ext,
          template_room_info = template_room_info,
          room_effects_switch = room_effects_switch,
          user_effects_switch = user_effects_switch,
          down_mic_emoji = down_mic_emoji,
          mode_id = mode_id,
          room_theme_enable = room_theme_enable,
          pk_song_info = pk_song_info,
          rush_song_info = rush_song_info,
          sdk_type = sdk_type,
          tencent_yun_info = tencent_yun_info,
          is_show_right_pack_pendant = is_show_right_pack_pendant,
          is_show_not_disturb = is_show_not_disturb,
          no_disturb_status = no_disturb_status,
          enable_update_disturb_status = enable_update_disturb_status,
          game_url = game_url,
          game_icon = game_icon,
          game_name = game_name,
          game_type = game_type,
          game_id = game_id,
          game_full_screen = game_full_screen
      )
    } else {
      // The parameter list mirrors RoomDetailJson's constructor in order. It uses primitive
      // classes for the non-null role, down_mic_emoji and mode_id, then two primitive Int masks
      // and the marker type. If a property is added, removed, reordered or changes type in
      // RoomDetailJson, this list must change with it, or getDeclaredConstructor throws
      // NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RoomDetailJson> = this.constructorRef ?:
          RoomDetailJson::class.java.getDeclaredConstructor(RoomJson::class.java,
          List::class.java, RoomContentJson::class.java, MemberJson::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          ArrayList::class.java, Boolean::class.javaObjectType,
          RoomMic::class.java, AgoraInfoJson::class.java, String::class.java,
          String::class.java, TurntableInfoJson::class.java, Boolean::class.javaObjectType,
          Long::class.javaObjectType, ActivityJson::class.java, MemberJson::class.java,
          FamilyBaseInfoJson::class.java, PkRoomInfoJson::class.java, String::class.java,
          String::class.java, SongSearchItemJson::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          RoomTypesJson::class.java, String::class.java, String::class.java,
          DmkBubbleJson::class.java, List::class.java, BroadCastTopicItemJson::class.java,
          String::class.java, TemplateRoomInfoJson::class.java, RoomEffectJson::class.java,
          RoomEffectJson::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          RoomThemeTypeJson::class.java, PkSongInfoJson::class.java, RushSongInfo::class.java,
          Int::class.javaObjectType, TencentYunInfo::class.java, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stores the found constructor so later partial reads skip the reflective lookup.
          this.constructorRef = it
        }
      // Any argument whose bit is still set is ignored by the constructor in favour of its
      // declared default. For example, with only room_info and role present, mask0 is 0xffffffdf
      // and mask1 stays -1, so every other property takes its default. The trailing null fills the
      // marker parameter. room_info is checked before the call, and an exception thrown inside the
      // constructor surfaces wrapped in InvocationTargetException.
      return localConstructor.newInstance(
          room_info ?: throw Util.missingProperty("room_info", "room_info", reader),
          announcements,
          anchor_announcements,
          self_member,
          self_is_speak_enable,
          role,
          online_members,
          on_mic,
          mic_room_info,
          agora_info,
          share_url,
          shut_up_msg,
          turntable_info,
          enable_update_pwd,
          room_id,
          activity_info,
          rel_member,
          family,
          pk,
          chat_task_panel_url,
          game_entry_url,
          song,
          mp3_url,
          volume,
          message_board_dot,
          deeplink_scheme,
          room_types,
          mic_frame,
          mic_frame_v2,
          bubble,
          emoticon,
          broadcast,
          ext,
          template_room_info,
          room_effects_switch,
          user_effects_switch,
          down_mic_emoji,
          mode_id,
          room_theme_enable,
          pk_song_info,
          rush_song_info,
          sdk_type,
          tencent_yun_info,
          is_show_right_pack_pendant,
          is_show_not_disturb,
          no_disturb_status,
          enable_update_disturb_status,
          game_url,
          game_icon,
          game_name,
          game_type,
          game_id,
          game_full_screen,
          mask0,
          mask1,
          null
      )
    }
  }

  /**
   * Writes every property under its JSON name, in the same order as the options table, through the
   * adapter used to read it. A null property goes through JsonWriter's null handling, so whether
   * its name appears depends on the writer's serializeNulls setting. When it is omitted, reading
   * the output back leaves that bit set and the property takes its declared default rather than
   * null.
   */
  override fun toJson(writer: JsonWriter, value_: RoomDetailJson?) {
    // This method cannot represent a null RoomDetailJson itself; a nullSafe() wrapper handles that
    // case before this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Opens the single object that holds all properties; each nested adapter opens and closes its
    // own structure between the names.
    writer.beginObject()
    writer.name("room_info")
    roomJsonAdapter.toJson(writer, value_.room_info)
    writer.name("announcements")
    nullableListOfStringAdapter.toJson(writer, value_.announcements)
    writer.name("anchor_announcements")
    nullableRoomContentJsonAdapter.toJson(writer, value_.anchor_announcements)
    writer.name("self_member")
    nullableMemberJsonAdapter.toJson(writer, value_.self_member)
    writer.name("self_is_speak_enable")
    nullableIntAdapter.toJson(writer, value_.self_is_speak_enable)
    writer.name("role")
    // role, down_mic_emoji and mode_id go through primitive adapters, so they are always written
    // as plain numbers.
    intAdapter.toJson(writer, value_.role)
    writer.name("online_members")
    nullableArrayListOfMemberDataJsonAdapter.toJson(writer, value_.online_members)
    writer.name("on_mic")
    nullableBooleanAdapter.toJson(writer, value_.on_mic)
    writer.name("mic_room_info")
    nullableRoomMicAdapter.toJson(writer, value_.mic_room_info)
    writer.name("agora_info")
    nullableAgoraInfoJsonAdapter.toJson(writer, value_.agora_info)
    writer.name("share_url")
    nullableStringAdapter.toJson(writer, value_.share_url)
    writer.name("shut_up_msg")
    nullableStringAdapter.toJson(writer, value_.shut_up_msg)
    writer.name("turntable_info")
    nullableTurntableInfoJsonAdapter.toJson(writer, value_.turntable_info)
    writer.name("enable_update_pwd")
    nullableBooleanAdapter.toJson(writer, value_.enable_update_pwd)
    writer.name("room_id")
    nullableLongAdapter.toJson(writer, value_.room_id)
    writer.name("activity_info")
    nullableActivityJsonAdapter.toJson(writer, value_.activity_info)
    writer.name("rel_member")
    nullableMemberJsonAdapter.toJson(writer, value_.rel_member)
    writer.name("family")
    nullableFamilyBaseInfoJsonAdapter.toJson(writer, value_.family)
    writer.name("pk")
    nullablePkRoomInfoJsonAdapter.toJson(writer, value_.pk)
    writer.name("chat_task_panel_url")
    nullableStringAdapter.toJson(writer, value_.chat_task_panel_url)
    writer.name("game_entry_url")
    nullableStringAdapter.toJson(writer, value_.game_entry_url)
    writer.name("song")
    nullableSongSearchItemJsonAdapter.toJson(writer, value_.song)
    writer.name("mp3_url")
    nullableStringAdapter.toJson(writer, value_.mp3_url)
    writer.name("volume")
    nullableIntAdapter.toJson(writer, value_.volume)
    writer.name("message_board_dot")
    nullableIntAdapter.toJson(writer, value_.message_board_dot)
    writer.name("deeplink_scheme")
    nullableStringAdapter.toJson(writer, value_.deeplink_scheme)
    writer.name("room_types")
    nullableRoomTypesJsonAdapter.toJson(writer, value_.room_types)
    writer.name("mic_frame")
    nullableStringAdapter.toJson(writer, value_.mic_frame)
    writer.name("mic_frame_v2")
    nullableStringAdapter.toJson(writer, value_.mic_frame_v2)
    writer.name("bubble")
    nullableDmkBubbleJsonAdapter.toJson(writer, value_.bubble)
    writer.name("emoticon")
    nullableListOfIntAdapter.toJson(writer, value_.emoticon)
    writer.name("broadcast")
    nullableBroadCastTopicItemJsonAdapter.toJson(writer, value_.broadcast)
    writer.name("ext")
    nullableStringAdapter.toJson(writer, value_.ext)
    writer.name("template_room_info")
    nullableTemplateRoomInfoJsonAdapter.toJson(writer, value_.template_room_info)
    writer.name("room_effects_switch")
    nullableRoomEffectJsonAdapter.toJson(writer, value_.room_effects_switch)
    writer.name("user_effects_switch")
    nullableRoomEffectJsonAdapter.toJson(writer, value_.user_effects_switch)
    writer.name("down_mic_emoji")
    longAdapter.toJson(writer, value_.down_mic_emoji)
    writer.name("mode_id")
    longAdapter.toJson(writer, value_.mode_id)
    writer.name("room_theme_enable")
    nullableRoomThemeTypeJsonAdapter.toJson(writer, value_.room_theme_enable)
    writer.name("pk_song_info")
    nullablePkSongInfoJsonAdapter.toJson(writer, value_.pk_song_info)
    writer.name("rush_song_info")
    nullableRushSongInfoAdapter.toJson(writer, value_.rush_song_info)
    writer.name("sdk_type")
    nullableIntAdapter.toJson(writer, value_.sdk_type)
    writer.name("tencent_yun_info")
    nullableTencentYunInfoAdapter.toJson(writer, value_.tencent_yun_info)
    writer.name("is_show_right_pack_pendant")
    nullableBooleanAdapter.toJson(writer, value_.is_show_right_pack_pendant)
    writer.name("is_show_not_disturb")
    nullableBooleanAdapter.toJson(writer, value_.is_show_not_disturb)
    writer.name("no_disturb_status")
    nullableIntAdapter.toJson(writer, value_.no_disturb_status)
    writer.name("enable_update_disturb_status")
    nullableBooleanAdapter.toJson(writer, value_.enable_update_disturb_status)
    writer.name("game_url")
    nullableStringAdapter.toJson(writer, value_.game_url)
    writer.name("game_icon")
    nullableStringAdapter.toJson(writer, value_.game_icon)
    writer.name("game_name")
    nullableStringAdapter.toJson(writer, value_.game_name)
    writer.name("game_type")
    nullableIntAdapter.toJson(writer, value_.game_type)
    writer.name("game_id")
    nullableIntAdapter.toJson(writer, value_.game_id)
    writer.name("game_full_screen")
    nullableIntAdapter.toJson(writer, value_.game_full_screen)
    // Closes the object opened at the start, after game_full_screen, the last name in the table.
    writer.endObject()
  }
}
