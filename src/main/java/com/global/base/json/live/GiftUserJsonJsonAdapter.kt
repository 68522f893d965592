/*
 * Converts GiftUserJson to and from JSON objects with Moshi, one object per value with 51 known
 * keys. The constructor fetches one delegate adapter per property type and nullability, and
 * fromJson and toJson route each key through these delegates. fromJson stores every key in a
 * local. For each key whose constructor parameter has a default, it also clears a bit in one of
 * two 32-bit masks. It then calls the primary constructor when all such keys were seen, or
 * otherwise calls the Kotlin synthetic defaults constructor, found by reflection and cached in
 * constructorRef.
 */
package com.global.base.json.live

import com.global.base.json.account.AriInfoJson
import com.global.base.json.account.MeTabVipInfoJson
import com.global.base.json.account.MedalJson
import com.global.base.json.account.MemberJson
import com.global.base.json.account.MoodDataJson
import com.global.base.json.account.VipInfoJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class GiftUserJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftUserJson>() {
  /**
   * The capacity 34 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 12 for "GiftUserJson" and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GiftUserJson").append(')')
  }

  /**
   * Key table for selectName. The position of each name is its branch number in fromJson, its
   * constructor argument position and its bit position in the masks, so a new name can only be
   * appended at the end together with a new branch, argument and bit. Prepared options let the
   * reader match names without decoding each one into a String.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gifts", "member",
      "self_is_speak_enable", "coins", "my_gifts_url", "report_url", "mic_room_info", "is_anchor",
      "rich", "rich_rank_url", "charm", "charm_rank_url", "medal_url", "role", "on_mic",
      "group_info", "dot", "first_pay", "backpack_gift_list", "gift_list", "popup", "title", "msg",
      "family", "game_emoji_prop_list", "feeling", "banners", "gift_wall", "gift_wall_schme",
      "default_tab", "gift_id_banner_map", "gift_vip_info", "vip_info", "vip_level",
      "blind_critical_hit", "wear_medal_list", "gift_book_icon", "current_medal_num",
      "total_medal_num", "sharing_prop_cnt", "gift_ari_info", "ari_level", "lucky_gift_background",
      "jp_prize_pool", "jp_countdown", "show_message_status", "user_exp", "tickets",
      "relation_info", "user_friend_status", "is_can_send_msg")

  /**
   * The parameterized type ArrayList<GiftDataJson> matches the constructor parameter type. The
   * last argument of each lookup only names the property for Moshi's error messages.
   */
  private val nullableArrayListOfGiftDataJsonAdapter:
      JsonAdapter<ArrayList<GiftDataJson>?> = moshi.adapter(Types.newParameterizedType(
      ArrayList::class.java, GiftDataJson::class.java), emptySet(), "gifts")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> = moshi.adapter(MemberJson::class.java,
      emptySet(), "member")

  /**
   * Shared by self_is_speak_enable and is_anchor. These two, coins and medal_url are the only keys
   * where fromJson rejects a null result with unexpectedNull instead of storing it.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "self_is_speak_enable")

  /**
   * Long::class.java is the primitive long type here, unlike the javaObjectType used for the
   * nullable longs below.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "coins")

  /**
   * One instance serves every nullable string key, from my_gifts_url to lucky_gift_background. A
   * JSON null for any of them is stored as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "my_gifts_url")

  private val nullableRoomMicAdapter: JsonAdapter<RoomMic?> = moshi.adapter(RoomMic::class.java,
      emptySet(), "mic_room_info")

  /**
   * Boxed Long delegate, shared by rich, charm, blind_critical_hit, both medal counts,
   * sharing_prop_cnt and the two jp_ keys.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rich")

  /**
   * Same String lookup as nullableStringAdapter, but typed non-null for medal_url. fromJson still
   * checks its result for null before storing it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "medal_url")

  /**
   * Boxed Int delegate, shared by role, default_tab, vip_level, ari_level, show_message_status and
   * user_friend_status.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "role")

  /**
   * Boxed Boolean delegate for on_mic, dot, popup and is_can_send_msg.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "on_mic")

  private val nullableGroupInfoJsonAdapter: JsonAdapter<GroupInfoJson?> =
      moshi.adapter(GroupInfoJson::class.java, emptySet(), "group_info")

  private val nullableFirstPayStatusJsonAdapter: JsonAdapter<FirstPayStatusJson?> =
      moshi.adapter(FirstPayStatusJson::class.java, emptySet(), "first_pay")

  /**
   * Used for both backpack_gift_list and gift_list, which share the element type GiftJson.
   */
  private val nullableListOfGiftJsonAdapter: JsonAdapter<List<GiftJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GiftJson::class.java),
      emptySet(), "backpack_gift_list")

  private val nullableFamilyBaseInfoJsonAdapter: JsonAdapter<FamilyBaseInfoJson?> =
      moshi.adapter(FamilyBaseInfoJson::class.java, emptySet(), "family")

  private val nullableListOfSpecialGiftJsonAdapter:
      JsonAdapter<List<SpecialGiftJson>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      SpecialGiftJson::class.java), emptySet(), "game_emoji_prop_list")

  private val nullableMoodDataJsonAdapter: JsonAdapter<MoodDataJson?> =
      moshi.adapter(MoodDataJson::class.java, emptySet(), "feeling")

  private val nullableListOfLiveBannerJsonAdapter:
      JsonAdapter<List<LiveBannerJson>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      LiveBannerJson::class.java), emptySet(), "banners")

  private val nullableGiftUserGiftWallJsonAdapter: JsonAdapter<GiftUserGiftWallJson?> =
      moshi.adapter(GiftUserGiftWallJson::class.java, emptySet(), "gift_wall")

  /**
   * JSON object names are strings, so the Long key adapter parses each name into the map key.
   */
  private val nullableMapOfLongLiveGiftBannerJsonAdapter:
      JsonAdapter<Map<Long, LiveGiftBannerJson>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java,
      Long::class.javaObjectType, LiveGiftBannerJson::class.java), emptySet(), "gift_id_banner_map")

  private val nullableMeTabVipInfoJsonAdapter: JsonAdapter<MeTabVipInfoJson?> =
      moshi.adapter(MeTabVipInfoJson::class.java, emptySet(), "gift_vip_info")

  private val nullableVipInfoJsonAdapter: JsonAdapter<VipInfoJson?> =
      moshi.adapter(VipInfoJson::class.java, emptySet(), "vip_info")

  private val nullableArrayListOfMedalJsonAdapter: JsonAdapter<ArrayList<MedalJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MedalJson::class.java),
      emptySet(), "wear_medal_list")

  private val nullableAriInfoJsonAdapter: JsonAdapter<AriInfoJson?> =
      moshi.adapter(AriInfoJson::class.java, emptySet(), "gift_ari_info")

  private val nullableGiftLevelResultAdapter: JsonAdapter<GiftLevelResult?> =
      moshi.adapter(GiftLevelResult::class.java, emptySet(), "user_exp")

  /**
   * Boxed Double for tickets, the only fractional property.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "tickets")

  private val nullableRelationJsonAdapter: JsonAdapter<RelationJson?> = moshi.adapter(RelationJson::class.java, emptySet(),
      "relation_info")

  @Volatile
  private var constructorRef: Constructor<GiftUserJson>? = null

  /**
   * Each known key overwrites its local, so for a repeated key the last value wins, and names
   * outside options are skipped. An absent medal_url, although typed non-null, does not fail here:
   * the mask leaves it to the parameter's declared default.
   */
  override fun fromJson(reader: JsonReader): GiftUserJson {
    // Every local starts at null except the three non-null numeric fields, which get placeholders
    // below.
    var gifts: ArrayList<GiftDataJson>? = null
    var member: MemberJson? = null
    // Placeholder 0 for a primitive int parameter. When the key is absent, this value is still
    // passed to the reflective constructor, whose primitive slot cannot take null. Because the
    // mask bit stays set, the constructor ignores the value and uses the declared default.
    var selfIsSpeakEnable: Int? = 0
    // Same reason as above for coins, which maps to a primitive long parameter.
    var coins: Long? = 0L
    var myGiftsUrl: String? = null
    var reportUrl: String? = null
    var micRoomInfo: RoomMic? = null
    var isAnchor: Int? = 0
    var rich: Long? = null
    var richRankUrl: String? = null
    var charm: Long? = null
    var charmRankUrl: String? = null
    // medal_url needs no placeholder: its slot takes a reference, so null may be passed, and it is
    // replaced by the default while bit 12 of mask0 is still set.
    var medalUrl: String? = null
    var role: Int? = null
    var onMic: Boolean? = null
    var groupInfo: GroupInfoJson? = null
    var dot: Boolean? = null
    var firstPay: FirstPayStatusJson? = null
    var backpackGiftList: List<GiftJson>? = null
    var giftList: List<GiftJson>? = null
    var popup: Boolean? = null
    var title: String? = null
    var msg: String? = null
    var family: FamilyBaseInfoJson? = null
    var gameEmojiPropList: List<SpecialGiftJson>? = null
    var feeling: MoodDataJson? = null
    var banners: List<LiveBannerJson>? = null
    var giftWall: GiftUserGiftWallJson? = null
    var giftWallSchme: String? = null
    var defaultTab: Int? = null
    var giftIdBannerMap: Map<Long, LiveGiftBannerJson>? = null
    var giftVipInfo: MeTabVipInfoJson? = null
    var vipInfo: VipInfoJson? = null
    var vipLevel: Int? = null
    var blindCriticalHit: Long? = null
    var wearMedalList: ArrayList<MedalJson>? = null
    var giftBookIcon: String? = null
    var currentMedalNum: Long? = null
    var totalMedalNum: Long? = null
    var sharingPropCnt: Long? = null
    var giftAriInfo: AriInfoJson? = null
    var ariLevel: Int? = null
    var luckyGiftBackground: String? = null
    var jpPrizePool: Long? = null
    var jpCountdown: Long? = null
    var showMessageStatus: Int? = null
    var userExp: GiftLevelResult? = null
    var tickets: Double? = null
    var relationInfo: RelationJson? = null
    var userFriendStatus: Int? = null
    var isCanSendMsg: Boolean? = null
    // Bit i of mask0 tracks constructor parameter i. Starting at all ones means every defaulted
    // parameter counts as absent until its key is read. Bits of parameters without a tracked
    // default are never cleared.
    var mask0 = -1
    // Bit j of mask1 tracks constructor parameter 32 + j, which covers vip_info through
    // is_can_send_msg.
    var mask1 = -1
    // Throws unless the next token opens an object, so a JSON null is not accepted here.
    reader.beginObject()
    // Every branch consumes exactly one value, so each iteration starts at a name until the
    // closing brace.
    while (reader.hasNext()) {
      // Returns the index of the matching name in options, or -1 for any name not listed.
      when (reader.selectName(options)) {
        // Keys whose branch does not update a mask are not tracked as defaulted: if such a key is
        // absent, null is passed to the constructor.
        0 -> gifts = nullableArrayListOfGiftDataJsonAdapter.fromJson(reader)
        1 -> member = nullableMemberJsonAdapter.fromJson(reader)
        2 -> {
          selfIsSpeakEnable = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("self_is_speak_enable",
              "self_is_speak_enable", reader)
          // Clears bit 2, the position of self_is_speak_enable among the constructor parameters:
          // 0xfffffffb is all ones except 4 = 1 shl 2.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A null result throws the JsonDataException built by unexpectedNull, naming the key and
          // the reader path, because the parameter is a non-null Long.
          coins = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coins", "coins", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> myGiftsUrl = nullableStringAdapter.fromJson(reader)
        5 -> reportUrl = nullableStringAdapter.fromJson(reader)
        6 -> micRoomInfo = nullableRoomMicAdapter.fromJson(reader)
        7 -> {
          // is_anchor is parameter 7, so 0xffffff7f clears bit 7 (0x80).
          isAnchor = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_anchor", "is_anchor", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> rich = nullableLongAdapter.fromJson(reader)
        9 -> richRankUrl = nullableStringAdapter.fromJson(reader)
        10 -> charm = nullableLongAdapter.fromJson(reader)
        11 -> charmRankUrl = nullableStringAdapter.fromJson(reader)
        12 -> {
          medalUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("medal_url", "medal_url",
              reader)
          // medal_url is parameter 12, so 0xffffefff clears 0x1000.
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> role = nullableIntAdapter.fromJson(reader)
        14 -> onMic = nullableBooleanAdapter.fromJson(reader)
        15 -> groupInfo = nullableGroupInfoJsonAdapter.fromJson(reader)
        16 -> dot = nullableBooleanAdapter.fromJson(reader)
        17 -> firstPay = nullableFirstPayStatusJsonAdapter.fromJson(reader)
        18 -> {
          // From here on every key has a default, and each read clears its bit even when the value
          // is null. So a JSON null passes null, and only an absent key yields the declared
          // default.
          backpackGiftList = nullableListOfGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          giftList = nullableListOfGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          popup = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          family = nullableFamilyBaseInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          gameEmojiPropList = nullableListOfSpecialGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          feeling = nullableMoodDataJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          banners = nullableListOfLiveBannerJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          giftWall = nullableGiftUserGiftWallJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          giftWallSchme = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          defaultTab = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          giftIdBannerMap = nullableMapOfLongLiveGiftBannerJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        31 -> {
          giftVipInfo = nullableMeTabVipInfoJsonAdapter.fromJson(reader)
          // The other mask literals exceed Int.MAX_VALUE and are Long literals, hence toInt().
          // 0x7fffffff fits an Int, and it clears the sign bit, bit 31, for giftVipInfo, which is
          // parameter 31.
          mask0 = mask0 and 0x7fffffff
        }
        32 -> {
          vipInfo = nullableVipInfoJsonAdapter.fromJson(reader)
          // vip_info is parameter 32, the first one tracked by mask1, so bit numbering restarts at
          // 0 here.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          vipLevel = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          blindCriticalHit = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          wearMedalList = nullableArrayListOfMedalJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        36 -> {
          giftBookIcon = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffef.toInt()
        }
        37 -> {
          currentMedalNum = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffdf.toInt()
        }
        38 -> {
          totalMedalNum = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffbf.toInt()
        }
        39 -> {
          sharingPropCnt = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffff7f.toInt()
        }
        40 -> {
          giftAriInfo = nullableAriInfoJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffeff.toInt()
        }
        41 -> {
          ariLevel = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffdff.toInt()
        }
        42 -> {
          luckyGiftBackground = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffbff.toInt()
        }
        43 -> {
          jpPrizePool = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffff7ff.toInt()
        }
        44 -> {
          jpCountdown = nullableLongAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffefff.toInt()
        }
        45 -> {
          showMessageStatus = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffdfff.toInt()
        }
        46 -> {
          userExp = nullableGiftLevelResultAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffbfff.toInt()
        }
        47 -> {
          // A JSON integer such as 5 is accepted here and stored as 5.0.
          tickets = nullableDoubleAdapter.fromJson(reader)
          mask1 = mask1 and 0xffff7fff.toInt()
        }
        48 -> {
          relationInfo = nullableRelationJsonAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffeffff.toInt()
        }
        49 -> {
          userFriendStatus = nullableIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffdffff.toInt()
        }
        50 -> {
          isCanSendMsg = nullableBooleanAdapter.fromJson(reader)
          // is_can_send_msg is parameter 50 = 32 + 18, so this clears bit 18 (0x40000) of mask1.
          mask1 = mask1 and 0xfffbffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be skipped so the reader stops at the next name.
          // skipValue also passes over whole nested objects and arrays.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, so a reader of an enclosing document continues after this
    // object.
    reader.endObject()
    // The direct path runs only when every defaulted key was seen. Worked example: mask0 starts at
    // 0xffffffff. Clearing bits 2, 3, 7, 12 and 18 to 31 leaves bits 0, 1, 4 to 6, 8 to 11 and 13
    // to 17 set, which is 0x0003ef73. Clearing bits 0 to 18 of mask1 leaves 0xfff80000. If even
    // one key, such as tickets, is absent, its bit stays set and the reflective path runs.
    if (mask0 == 0x0003ef73 && mask1 == 0xfff80000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GiftUserJson(
        gifts = gifts,
        member = member,
        self_is_speak_enable = selfIsSpeakEnable!!,
        coins = coins!!,
        my_gifts_url = myGiftsUrl,
        report_url = reportUrl,
        mic_room_info = micRoomInfo,
        is_anchor = isAnchor!!,
        rich = rich,
        rich_rank_url = richRankUrl,
        charm = charm,
        charm_rank_url = charmRankUrl,
        medal_url = medalUrl!!,
        role = role,
        on_mic = onMic,
        group_info = groupInfo,
        dot = dot,
        first_pay = firstPay,
        backpack_gift_list = backpackGiftList,
        gift_list = giftList,
        popup = popup,
        title = title,
        msg = msg,
        family = family,
        game_emoji_prop_list = gameEmojiPropList,
        feeling = feeling,
        banners = banners,
        gift_wall = giftWall,
        gift_wall_schme = giftWallSchme,
        default_tab = defaultTab,
        gift_id_banner_map = giftIdBannerMap,
        gift_vip_info = giftVipInfo,
        vip_info = vipInfo,
        vip_level = vipLevel,
        blind_critical_hit = blindCriticalHit,
        wear_medal_list = wearMedalList,
        gift_book_icon = giftBookIcon,
        current_medal_num = currentMedalNum,
        total_medal_num = totalMedalNum,
        sharing_prop_cnt = sharingPropCnt,
        gift_ari_info = giftAriInfo,
        ari_level = ariLevel,
        lucky_gift_background = luckyGiftBackground,
        jp_prize_pool = jpPrizePool,
        jp_countdown = jpCountdown,
        show_message_status = showMessageStatus,
        user_exp = userExp,
        tickets = tickets,
        relation_info = relationInfo,
        user_friend_status = userFriendStatus,
        is_can_send_msg = isCanSendMsg
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      // Only the first reflective construction pays for the lookup; also stores the result in
      // constructorRef.
      if (localConstructor == null) {
        // Parameter list of the synthetic constructor: the 51 property types in declaration order,
        // then two int mask words (51 parameters need ceil(51 / 32) = 2), then the
        // DefaultConstructorMarker class. Primitive classes appear only for the non-null Int and
        // Long properties. Any change to a property's type or order in GiftUserJson must be
        // mirrored here, or getDeclaredConstructor throws NoSuchMethodException.
        localConstructor = GiftUserJson::class.java.getDeclaredConstructor(
            ArrayList::class.java, MemberJson::class.java, Int::class.javaPrimitiveType,
            Long::class.javaPrimitiveType, String::class.java, String::class.java,
            RoomMic::class.java, Int::class.javaPrimitiveType, Long::class.javaObjectType,
            String::class.java, Long::class.javaObjectType, String::class.java, String::class.java,
            Int::class.javaObjectType, Boolean::class.javaObjectType, GroupInfoJson::class.java,
            Boolean::class.javaObjectType, FirstPayStatusJson::class.java, List::class.java,
            List::class.java, Boolean::class.javaObjectType, String::class.java, String::class.java,
            FamilyBaseInfoJson::class.java, List::class.java, MoodDataJson::class.java, List::class.java,
            GiftUserGiftWallJson::class.java, String::class.java, Int::class.javaObjectType, Map::class.java,
            MeTabVipInfoJson::class.java, VipInfoJson::class.java, Int::class.javaObjectType,
            Long::class.javaObjectType, ArrayList::class.java, String::class.java,
            Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
            AriInfoJson::class.java, Int::class.javaObjectType, String::class.java,
            Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
            GiftLevelResult::class.java, Double::class.javaObjectType, RelationJson::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      }
      // Arguments follow the same order as the lookup. The masks tell the synthetic constructor
      // which slots to replace with defaults, and the trailing null fills the marker slot. An
      // exception thrown while the object is built arrives wrapped in InvocationTargetException.
      return localConstructor!!.newInstance(
          gifts,
          member,
          selfIsSpeakEnable,
          coins,
          myGiftsUrl,
          reportUrl,
          micRoomInfo,
          isAnchor,
          rich,
          richRankUrl,
          charm,
          charmRankUrl,
          medalUrl,
          role,
          onMic,
          groupInfo,
          dot,
          firstPay,
          backpackGiftList,
          giftList,
          popup,
          title,
          msg,
          family,
          gameEmojiPropList,
          feeling,
          banners,
          giftWall,
          giftWallSchme,
          defaultTab,
          giftIdBannerMap,
          giftVipInfo,
          vipInfo,
          vipLevel,
          blindCriticalHit,
          wearMedalList,
          giftBookIcon,
          currentMedalNum,
          totalMedalNum,
          sharingPropCnt,
          giftAriInfo,
          ariLevel,
          luckyGiftBackground,
          jpPrizePool,
          jpCountdown,
          showMessageStatus,
          userExp,
          tickets,
          relationInfo,
          userFriendStatus,
          isCanSendMsg,
          mask0,
          mask1,
          null // DefaultConstructorMarker
      )
    }
  }

  /**
   * Writes all 51 keys in options order, and each null property writes JSON null through its
   * nullable delegate. The writer's serializeNulls setting decides whether that name and its null
   * stay in the output. If nulls are dropped, decoding the output sees those defaulted keys as
   * absent, so the declared defaults replace the nulls.
   */
  override fun toJson(writer: JsonWriter, value_: GiftUserJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gifts")
    nullableArrayListOfGiftDataJsonAdapter.toJson(writer, value_.gifts)
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("self_is_speak_enable")
    // Non-null Int and Long properties go through the primitive delegates, which never receive
    // null here.
    intAdapter.toJson(writer, value_.self_is_speak_enable)
    writer.name("coins")
    longAdapter.toJson(writer, value_.coins)
    writer.name("my_gifts_url")
    nullableStringAdapter.toJson(writer, value_.my_gifts_url)
    writer.name("report_url")
    nullableStringAdapter.toJson(writer, value_.report_url)
    writer.name("mic_room_info")
    nullableRoomMicAdapter.toJson(writer, value_.mic_room_info)
    writer.name("is_anchor")
    intAdapter.toJson(writer, value_.is_anchor)
    writer.name("rich")
    nullableLongAdapter.toJson(writer, value_.rich)
    writer.name("rich_rank_url")
    nullableStringAdapter.toJson(writer, value_.rich_rank_url)
    writer.name("charm")
    nullableLongAdapter.toJson(writer, value_.charm)
    writer.name("charm_rank_url")
    nullableStringAdapter.toJson(writer, value_.charm_rank_url)
    writer.name("medal_url")
    // medal_url is non-null in GiftUserJson, so stringAdapter always writes a string here.
    stringAdapter.toJson(writer, value_.medal_url)
    writer.name("role")
    nullableIntAdapter.toJson(writer, value_.role)
    writer.name("on_mic")
    nullableBooleanAdapter.toJson(writer, value_.on_mic)
    writer.name("group_info")
    nullableGroupInfoJsonAdapter.toJson(writer, value_.group_info)
    writer.name("dot")
    nullableBooleanAdapter.toJson(writer, value_.dot)
    writer.name("first_pay")
    nullableFirstPayStatusJsonAdapter.toJson(writer, value_.first_pay)
    writer.name("backpack_gift_list")
    nullableListOfGiftJsonAdapter.toJson(writer, value_.backpack_gift_list)
    writer.name("gift_list")
    nullableListOfGiftJsonAdapter.toJson(writer, value_.gift_list)
    writer.name("popup")
    nullableBooleanAdapter.toJson(writer, value_.popup)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("family")
    nullableFamilyBaseInfoJsonAdapter.toJson(writer, value_.family)
    writer.name("game_emoji_prop_list")
    nullableListOfSpecialGiftJsonAdapter.toJson(writer, value_.game_emoji_prop_list)
    writer.name("feeling")
    nullableMoodDataJsonAdapter.toJson(writer, value_.feeling)
    writer.name("banners")
    nullableListOfLiveBannerJsonAdapter.toJson(writer, value_.banners)
    writer.name("gift_wall")
    nullableGiftUserGiftWallJsonAdapter.toJson(writer, value_.gift_wall)
    writer.name("gift_wall_schme")
    nullableStringAdapter.toJson(writer, value_.gift_wall_schme)
    writer.name("default_tab")
    nullableIntAdapter.toJson(writer, value_.default_tab)
    writer.name("gift_id_banner_map")
    nullableMapOfLongLiveGiftBannerJsonAdapter.toJson(writer, value_.gift_id_banner_map)
    writer.name("gift_vip_info")
    nullableMeTabVipInfoJsonAdapter.toJson(writer, value_.gift_vip_info)
    writer.name("vip_info")
    nullableVipInfoJsonAdapter.toJson(writer, value_.vip_info)
    writer.name("vip_level")
    nullableIntAdapter.toJson(writer, value_.vip_level)
    writer.name("blind_critical_hit")
    nullableLongAdapter.toJson(writer, value_.blind_critical_hit)
    writer.name("wear_medal_list")
    nullableArrayListOfMedalJsonAdapter.toJson(writer, value_.wear_medal_list)
    writer.name("gift_book_icon")
    nullableStringAdapter.toJson(writer, value_.gift_book_icon)
    writer.name("current_medal_num")
    nullableLongAdapter.toJson(writer, value_.current_medal_num)
    writer.name("total_medal_num")
    nullableLongAdapter.toJson(writer, value_.total_medal_num)
    writer.name("sharing_prop_cnt")
    nullableLongAdapter.toJson(writer, value_.sharing_prop_cnt)
    writer.name("gift_ari_info")
    nullableAriInfoJsonAdapter.toJson(writer, value_.gift_ari_info)
    writer.name("ari_level")
    nullableIntAdapter.toJson(writer, value_.ari_level)
    writer.name("lucky_gift_background")
    nullableStringAdapter.toJson(writer, value_.lucky_gift_background)
    writer.name("jp_prize_pool")
    nullableLongAdapter.toJson(writer, value_.jp_prize_pool)
    writer.name("jp_countdown")
    nullableLongAdapter.toJson(writer, value_.jp_countdown)
    writer.name("show_message_status")
    nullableIntAdapter.toJson(writer, value_.show_message_status)
    writer.name("user_exp")
    nullableGiftLevelResultAdapter.toJson(writer, value_.user_exp)
    writer.name("tickets")
    nullableDoubleAdapter.toJson(writer, value_.tickets)
    writer.name("relation_info")
    nullableRelationJsonAdapter.toJson(writer, value_.relation_info)
    writer.name("user_friend_status")
    nullableIntAdapter.toJson(writer, value_.user_friend_status)
    writer.name("is_can_send_msg")
    nullableBooleanAdapter.toJson(writer, value_.is_can_send_msg)
    // Closes the object opened by beginObject; each name written above was followed by exactly one
    // value.
    writer.endObject()
  }
}
