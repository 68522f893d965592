/*
 * Converts between JSON objects and GiftMsgJson values for Moshi, mapping 65 JSON keys onto the
 * class's constructor parameters in a fixed order. The adapter asks the supplied Moshi for one
 * delegate adapter per distinct property type, and both fromJson and toJson pass every value
 * through those delegates. fromJson records which defaulted properties it read in three bit masks.
 * If all of them were present, it calls the ordinary constructor. Otherwise it calls Kotlin's
 * synthetic defaults constructor, found by reflection and cached in constructorRef, so missing
 * keys take the defaults declared in GiftMsgJson. toJson writes every property back under the same
 * key names and in the same order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * Between calls, the only state the adapter keeps is constructorRef, so one instance can serve
 * many reads and writes. Every delegate is requested eagerly in the field initializers below, so
 * the Moshi passed in must be able to supply adapters for all nested types when this object is
 * built.
 */
class GiftMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftMsgJson>() {
    /**
     * selectName returns a key's position in this list, so the order here fixes each branch index
     * in fromJson and the mask bit that branch clears. Inserting or moving a name shifts every
     * later index and bit, and the getDeclaredConstructor type list must keep the same order. Keys
     * are matched exactly, including case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "member", "to_members",
        "msg", "gift_id", "anchor_income", "thumbUrl", "show_url", "name", "cnt", "time", "type",
        "is_all", "to_members_num", "sound", "show_effect_avatar", "avatar_location",
        "svga_avatar_key", "key", "kind", "room_id", "cost", "union_msg_id", "gfitRecv", "isShow",
        "activity", "show_type", "url", "pk_gift", "gift_list", "play_cnt", "addCnt",
        "isMoreMember", "blind_type", "to_mid_show_url", "get_coins", "banner_bg", "pk_level",
        "lucky", "cash_back_list", "total_cash_back", "total_rate", "lucky_level", "flag_list",
        "reward_list", "avatars", "gift", "gift_map", "naming_gift", "naming_info", "tag",
        "lucky_recv_mids", "blind_gift_list", "critical_blind_gift_list", "is_blind_critical_hit",
        "blind_gift_with_member", "blind_level", "blind_ani", "blind_ani_times", "blind_gift_id",
        "gift_float", "hd_show_url", "is_star_gift", "pag_url", "pag_info")

    /**
     * Each delegate is shared by every property of its type: this one reads and writes id,
     * gift_id, anchor_income and time. The third argument only names a property for Moshi's lookup
     * error messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
        moshi.adapter(MemberJson::class.java, emptySet(), "member")

    /**
     * The declared type is ArrayList rather than List because the matching constructor parameter
     * is an ArrayList, so the value this adapter returns is passed straight in.
     */
    private val nullableArrayListOfMemberJsonAdapter: JsonAdapter<ArrayList<MemberJson>?> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MemberJson::class.java),
            emptySet(), "to_members")

    /**
     * Serves every nullable string key, from msg through pag_url.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Requested for the primitive Int type; it serves cnt, type, to_members_num, show_type,
     * play_cnt, addCnt, blind_type and blind_level, which all feed non-null Int parameters.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "cnt")

    /**
     * Serves is_all and isMoreMember, the two non-null Boolean parameters.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "is_all")

    /**
     * javaObjectType asks for the boxed java.lang.Boolean type, which lets a JSON null through as
     * null, unlike booleanAdapter above.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "show_effect_avatar")

    private val nullableAvatarLocationJsonAdapter: JsonAdapter<AvatarLocationJson?> =
        moshi.adapter(AvatarLocationJson::class.java, emptySet(), "avatar_location")

    /**
     * Serves kind, get_coins and pk_level; boxed so these parameters can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "kind")

    /**
     * Serves room_id, cost, union_msg_id, total_cash_back, total_rate, lucky_level and
     * blind_gift_id.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "room_id")

    private val nullableMsgJsonAdapter: JsonAdapter<MsgJson?> =
        moshi.adapter(MsgJson::class.java, emptySet(), "gfitRecv")

    /**
     * Shared by gift_list, blind_gift_list and critical_blind_gift_list, which have the same
     * element type.
     */
    private val nullableArrayListOfGiftMsgNeedTopJsonAdapter:
            JsonAdapter<ArrayList<GiftMsgNeedTopJson>?> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
            GiftMsgNeedTopJson::class.java), emptySet(), "gift_list")

    private val nullableListOfGiftLuckJsonAdapter: JsonAdapter<List<GiftLuckJson>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GiftLuckJson::class.java),
            emptySet(), "cash_back_list")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "flag_list")

    private val nullableListOfGiftSuitRewardJsonAdapter: JsonAdapter<List<GiftSuitRewardJson>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GiftSuitRewardJson::class.java),
            emptySet(), "reward_list")

    private val nullableListOfGiftAvatarsJsonAdapter: JsonAdapter<List<GiftAvatarsJson>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GiftAvatarsJson::class.java),
            emptySet(), "avatars")

    private val nullableGiftJsonAdapter: JsonAdapter<GiftJson?> =
        moshi.adapter(GiftJson::class.java, emptySet(), "gift")

    /**
     * JSON object keys are always strings, so the map adapter Moshi supplies here must turn each
     * key into a boxed Long before it is stored.
     */
    private val nullableMapOfLongGiftJsonAdapter: JsonAdapter<Map<Long, GiftJson>?> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, Long::class.javaObjectType,
            GiftJson::class.java), emptySet(), "gift_map")

    private val nullableGiftNamingJsonAdapter: JsonAdapter<GiftNamingJson?> =
        moshi.adapter(GiftNamingJson::class.java, emptySet(), "naming_info")

    /**
     * Shared by lucky_recv_mids and blind_ani_times.
     */
    private val nullableArrayListOfLongAdapter: JsonAdapter<ArrayList<Long>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
                Long::class.javaObjectType), emptySet(), "lucky_recv_mids")

    /**
     * Reads a JSON array of arrays; each inner array becomes its own ArrayList of
     * GiftMsgNeedTopJson.
     */
    private val nullableArrayListOfArrayListOfGiftMsgNeedTopJsonAdapter: JsonAdapter<ArrayList<ArrayList<GiftMsgNeedTopJson>>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
                Types.newParameterizedType(ArrayList::class.java,
                GiftMsgNeedTopJson::class.java)), emptySet(), "blind_gift_with_member")

    private val nullablePagDataJsonAdapter: JsonAdapter<PagDataJson?> =
        moshi.adapter(PagDataJson::class.java, emptySet(), "pag_info")

    @Volatile
    private var constructorRef: Constructor<GiftMsgJson>? = null

    /**
     * The capacity 33 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 11 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("GiftMsgJson").append(')')
    }

    /**
     * Reads exactly one JSON object from the current position. Unknown keys are skipped. When a
     * key repeats, its later value overwrites the earlier one and the mask bit simply stays
     * cleared. A JSON null in place of the object fails at beginObject.
     */
    override fun fromJson(reader: JsonReader): GiftMsgJson {
        // Locals that feed primitive constructor parameters start at 0L, 0 or false rather than
        // null. Reflection has to unbox them even when their mask bit tells the constructor to
        // ignore them.
        var id: Long? = 0L
        var member: MemberJson? = null
        var toMembers: ArrayList<MemberJson>? = null
        var msg: String? = null
        var giftId: Long? = 0L
        var anchorIncome: Long? = 0L
        var thumbUrl: String? = null
        var showUrl: String? = null
        var name: String? = null
        var cnt: Int? = 0
        var time: Long? = 0L
        var type: Int? = 0
        var isAll: Boolean? = false
        var toMembersNum: Int? = 0
        var sound: String? = null
        // Locals for nullable parameters start at null. When such a key is absent, null is passed
        // along and the mask decides whether the default replaces it.
        var showEffectAvatar: Boolean? = null
        var avatarLocation: AvatarLocationJson? = null
        var svgaAvatarKey: String? = null
        var key: String? = null
        var kind: Int? = null
        var roomId: Long? = null
        var cost: Long? = null
        var unionMsgId: Long? = null
        var gfitRecv: MsgJson? = null
        var isShow: Boolean? = null
        var activity: Boolean? = null
        var showType: Int? = 0
        var url: String? = null
        var pkGift: Boolean? = null
        var giftList: ArrayList<GiftMsgNeedTopJson>? = null
        var playCnt: Int? = 0
        var addCnt: Int? = 0
        var isMoreMember: Boolean? = false
        var blindType: Int? = 0
        var toMidShowUrl: String? = null
        var getCoins: Int? = null
        var bannerBg: String? = null
        var pkLevel: Int? = null
        var lucky: Boolean? = null
        var cashBackList: List<GiftLuckJson>? = null
        var totalCashBack: Long? = null
        var totalRate: Long? = null
        var luckyLevel: Long? = null
        var flagList: List<String>? = null
        var rewardList: List<GiftSuitRewardJson>? = null
        var avatars: List<GiftAvatarsJson>? = null
        var gift: GiftJson? = null
        var giftMap: Map<Long, GiftJson>? = null
        var namingGift: Boolean? = null
        var namingInfo: GiftNamingJson? = null
        var tag: String? = null
        var luckyRecvMids: ArrayList<Long>? = null
        var blindGiftList: ArrayList<GiftMsgNeedTopJson>? = null
        var criticalBlindGiftList: ArrayList<GiftMsgNeedTopJson>? = null
        var isBlindCriticalHit: Boolean? = null
        var blindGiftWithMember: ArrayList<ArrayList<GiftMsgNeedTopJson>>? = null
        var blindLevel: Int? = 0
        var blindAni: String? = null
        var blindAniTimes: ArrayList<Long>? = null
        var blindGiftId: Long? = null
        var giftFloat: String? = null
        var hdShowUrl: String? = null
        var isStarGift: Boolean? = null
        var pagUrl: String? = null
        var pagInfo: PagDataJson? = null
        // Bit i of mask0 stands for parameter i, bit i of mask1 for parameter 32 + i, and bit 0 of
        // mask2 for parameter 64. All bits start set, meaning "use the default", and a branch
        // clears its bit once it reads its key. Properties with no default never touch their bits.
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options; every other value is an index into
            // that list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its whole value, including any nested object or array, are
                    // consumed so the loop stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-null property throws a JsonDataException naming the
                    // key instead of falling back to the default. 0x1.inv() clears bit 0, which
                    // belongs to index 0.
                    id = longAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // member has no default, so it clears no bit: an absent key and an explicit
                    // null both end as null.
                    member = nullableMemberJsonAdapter.fromJson(reader)
                }
                2 -> {
                    toMembers = nullableArrayListOfMemberJsonAdapter.fromJson(reader)
                }
                3 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    // Index 4 maps to 0x10, which is 1 shl 4; every branch clears the bit equal to
                    // its own index.
                    giftId = longAdapter.fromJson(reader) ?: throw unexpectedNull("gift_id",
                        "gift_id", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    anchorIncome = longAdapter.fromJson(reader) ?:
                        throw unexpectedNull("anchor_income", "anchor_income", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    thumbUrl = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    showUrl = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    name = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    // Index 9 maps to bit 0x200. The shared intAdapter rejects null here exactly
                    // as it does for the other Int keys.
                    cnt = intAdapter.fromJson(reader) ?: throw unexpectedNull("cnt", "cnt", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    time = longAdapter.fromJson(reader) ?: throw unexpectedNull("time", "time",
                        reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    type = intAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type",
                        reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    isAll = booleanAdapter.fromJson(reader) ?:
                                   throw unexpectedNull("is_all", "is_all", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    toMembersNum = intAdapter.fromJson(reader) ?:
                            throw unexpectedNull("to_members_num",
                        "to_members_num", reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    // Unlike msg, sound clears its bit even though it is nullable. An explicit
                    // JSON null is therefore passed through and replaces the default, while an
                    // absent key keeps the default.
                    sound = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    showEffectAvatar = nullableBooleanAdapter.fromJson(reader)
                }
                16 -> {
                    avatarLocation = nullableAvatarLocationJsonAdapter.fromJson(reader)
                }
                17 -> {
                    svgaAvatarKey = nullableStringAdapter.fromJson(reader)
                }
                18 -> {
                    key = nullableStringAdapter.fromJson(reader)
                }
                19 -> {
                    // Index 19 maps to bit 0x80000. A JSON null is stored as null and overrides
                    // the default, because the bit is cleared either way.
                    kind = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }
                20 -> {
                    roomId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }
                21 -> {
                    cost = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }
                22 -> {
                    unionMsgId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }
                23 -> {
                    // gfitRecv is matched under exactly this spelling, as listed in options.
                    gfitRecv = nullableMsgJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }
                24 -> {
                    isShow = nullableBooleanAdapter.fromJson(reader)
                    // In Kotlin, 0xfeffffff is a Long literal, so toInt() narrows it to the Int
                    // with only bit 24 clear. The branches for indices 25 to 30 follow the same
                    // pattern.
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    activity = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    showType = intAdapter.fromJson(reader) ?: throw unexpectedNull("show_type",
                        "show_type", reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    pkGift = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    giftList = nullableArrayListOfGiftMsgNeedTopJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    playCnt = intAdapter.fromJson(reader)
                            ?: throw unexpectedNull("play_cnt", "play_cnt", reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    addCnt = intAdapter.fromJson(reader)
                            ?: throw unexpectedNull("addCnt", "addCnt", reader)
                    // Bit 31 is the sign bit; 0x7fffffff already fits in an Int and clears only
                    // that bit.
                    mask0 = mask0 and 0x7fffffff
                }
                32 -> {
                    isMoreMember = booleanAdapter.fromJson(reader)
                            ?: throw unexpectedNull("isMoreMember", "isMoreMember", reader)
                    // Index 32 wraps to bit 0 of mask1. From here on, each index from 32 to 63
                    // clears bit (index − 32) of mask1.
                    mask1 = mask1 and 0x1.inv()
                }
                33 -> {
                    blindType = intAdapter.fromJson(reader)
                            ?: throw unexpectedNull("blind_type", "blind_type", reader)
                    mask1 = mask1 and 0x2.inv()
                }
                34 -> {
                    toMidShowUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4.inv()
                }
                35 -> {
                    getCoins = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8.inv()
                }
                36 -> {
                    bannerBg = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10.inv()
                }
                37 -> {
                    pkLevel = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20.inv()
                }
                38 -> {
                    lucky = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40.inv()
                }
                39 -> {
                    // Uses the List adapter rather than an ArrayList one, because the
                    // cash_back_list parameter is declared as a List.
                    cashBackList = nullableListOfGiftLuckJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80.inv()
                }
                40 -> {
                    totalCashBack = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100.inv()
                }
                41 -> {
                    totalRate = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0x200.inv()
                }
                42 -> {
                    luckyLevel = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0x400.inv()
                }
                43 -> {
                    flagList = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x800.inv()
                }
                44 -> {
                    rewardList = nullableListOfGiftSuitRewardJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x1000.inv()
                }
                45 -> {
                    avatars = nullableListOfGiftAvatarsJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x2000.inv()
                }
                46 -> {
                    gift = nullableGiftJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4000.inv()
                }
                47 -> {
                    // gift_map clears bit 15 of mask1, so an explicit null replaces its default
                    // just as an absent key keeps it.
                    giftMap = nullableMapOfLongGiftJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8000.inv()
                }
                48 -> {
                    namingGift = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10000.inv()
                }
                49 -> {
                    namingInfo = nullableGiftNamingJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20000.inv()
                }
                50 -> {
                    tag = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40000.inv()
                }
                51 -> {
                    luckyRecvMids = nullableArrayListOfLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80000.inv()
                }
                52 -> {
                    // Reuses the gift_list adapter; only the mask word and bit differ, bit 20 of
                    // mask1 for index 52.
                    blindGiftList = nullableArrayListOfGiftMsgNeedTopJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100000.inv()
                }
                53 -> {
                    criticalBlindGiftList = nullableArrayListOfGiftMsgNeedTopJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x200000.inv()
                }
                54 -> {
                    isBlindCriticalHit = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x400000.inv()
                }
                55 -> {
                    // Index 55 maps to bit 23 of mask1. A null inner array, if the nested adapter
                    // allows one, is stored as given.
                    blindGiftWithMember = nullableArrayListOfArrayListOfGiftMsgNeedTopJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x800000.inv()
                }
                56 -> {
                    // blind_level is the last non-null Int key; a JSON null throws instead of
                    // falling back to the default.
                    blindLevel = intAdapter.fromJson(reader)
                            ?: throw unexpectedNull("blind_level", "blind_level", reader)
                    mask1 = mask1 and 0xfeffffff.toInt()
                }
                57 -> {
                    blindAni = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }
                58 -> {
                    // Reuses the lucky_recv_mids adapter for a different key and clears bit 26 of
                    // mask1.
                    blindAniTimes = nullableArrayListOfLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfbffffff.toInt()
                }
                59 -> {
                    blindGiftId = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0xf7ffffff.toInt()
                }
                60 -> {
                    giftFloat = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xefffffff.toInt()
                }
                61 -> {
                    hdShowUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xdfffffff.toInt()
                }
                62 -> {
                    isStarGift = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xbfffffff.toInt()
                }
                63 -> {
                    pagUrl = nullableStringAdapter.fromJson(reader)
                    // Index 63 clears the sign bit of mask1, so mask1 reaches 0 only after every
                    // key from index 32 to 63 has been read.
                    mask1 = mask1 and 0x7fffffff
                }
                64 -> {
                    pagInfo = nullablePagDataJsonAdapter.fromJson(reader)
                    // pag_info is index 64, the only property that needs the third mask, and it
                    // uses bit 0 of mask2.
                    mask2 = mask2 and 0x1.inv()
                }
            }
        }
        // 0x781ce has bits 1, 2, 3, 6, 7, 8 and 15 to 18 set. These belong to member, to_members,
        // msg, thumbUrl, show_url, name, show_effect_avatar, avatar_location, svga_avatar_key and
        // key, which never clear a bit. mask0 therefore matches only when all 22 other keys from
        // indices 0 to 31 were read. mask1 must be 0 (keys 32 to 63), and mask2 must equal
        // 0xfffffffe (pag_info read).
        reader.endObject()
        // Every defaulted property was present: use the primary constructor, otherwise the
        // synthetic defaults constructor with the masks of missing properties.
        return if (mask0 == 0x781ce && mask1 == 0x0 && mask2 == 0xfffffffe.toInt()) {
            // Each !! holds because the mask check proves the key was read, and the read path
            // throws on null for every non-null property.
            GiftMsgJson(
                id = id!!,
                member = member,
                to_members = toMembers,
                msg = msg,
                gift_id = giftId!!,
                anchor_income = anchorIncome!!,
                thumbUrl = thumbUrl,
                show_url = showUrl,
                name = name,
                cnt = cnt!!,
                time = time!!,
                type = type!!,
                is_all = isAll!!,
                to_members_num = toMembersNum!!,
                sound = sound,
                show_effect_avatar = showEffectAvatar,
                avatar_location = avatarLocation,
                svga_avatar_key = svgaAvatarKey,
                key = key,
                kind = kind,
                room_id = roomId,
                cost = cost,
                union_msg_id = unionMsgId,
                gfitRecv = gfitRecv,
                isShow = isShow,
                activity = activity,
                show_type = showType!!,
                url = url,
                pk_gift = pkGift,
                gift_list = giftList,
                play_cnt = playCnt!!,
                addCnt = addCnt!!,
                isMoreMember = isMoreMember!!,
                blind_type = blindType!!,
                to_mid_show_url = toMidShowUrl,
                get_coins = getCoins,
                banner_bg = bannerBg,
                pk_level = pkLevel,
                lucky = lucky,
                cash_back_list = cashBackList,
                total_cash_back = totalCashBack,
                total_rate = totalRate,
                lucky_level = luckyLevel,
                flag_list = flagList,
                reward_list = rewardList,
                avatars = avatars,
                gift = gift,
                gift_map = giftMap,
                naming_gift = namingGift,
                naming_info = namingInfo,
                tag = tag,
                lucky_recv_mids = luckyRecvMids,
                blind_gift_list = blindGiftList,
                critical_blind_gift_list = criticalBlindGiftList,
                is_blind_critical_hit = isBlindCriticalHit,
                blind_gift_with_member = blindGiftWithMember,
                blind_level = blindLevel!!,
                blind_ani = blindAni,
                blind_ani_times = blindAniTimes,
                blind_gift_id = blindGiftId,
                gift_float = giftFloat,
                hd_show_url = hdShowUrl,
                is_star_gift = isStarGift,
                pag_url = pagUrl,
                pag_info = pagInfo
            )
        } else {
            // Example: a message without "time" leaves bit 0x400 of mask0 set, giving 0x785ce, so
            // this branch runs and the constructor uses its own default for time. The type list
            // mirrors the 65 parameters in order: primitive classes for non-null Long, Int and
            // Boolean, boxed classes for nullable ones, then three Int masks and the marker. It
            // must change whenever GiftMsgJson's constructor changes, or getDeclaredConstructor
            // throws NoSuchMethodException.
            val localConstructor: Constructor<GiftMsgJson> = this.constructorRef ?:
                    GiftMsgJson::class.java.getDeclaredConstructor(Long::class.java,
                MemberJson::class.java, ArrayList::class.java, String::class.java,
                Long::class.java, Long::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.java, Long::class.java, Int::class.java,
                Boolean::class.java, Int::class.java, String::class.java,
                Boolean::class.javaObjectType, AvatarLocationJson::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType,
                Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                MsgJson::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Int::class.java, String::class.java, Boolean::class.javaObjectType,
                ArrayList::class.java, Int::class.java, Int::class.java, Boolean::class.java,
                Int::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
                Int::class.javaObjectType, Boolean::class.javaObjectType, List::class.java,
                Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                List::class.java, List::class.java, List::class.java, GiftJson::class.java,
                Map::class.java, Boolean::class.javaObjectType, GiftNamingJson::class.java,
                String::class.java, ArrayList::class.java, ArrayList::class.java,
                ArrayList::class.java, Boolean::class.javaObjectType, ArrayList::class.java,
                Int::class.java, String::class.java, ArrayList::class.java,
                Long::class.javaObjectType, String::class.java, String::class.java,
                Boolean::class.javaObjectType, String::class.java, PagDataJson::class.java,
                Int::class.java, Int::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments must follow the parameter order exactly. A placeholder whose bit is still
            // set is ignored in favour of the default. The three masks fill the Int slots and null
            // fills the marker slot. An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException.
            localConstructor.newInstance(
                id,
                member,
                toMembers,
                msg,
                giftId,
                anchorIncome,
                thumbUrl,
                showUrl,
                name,
                cnt,
                time,
                type,
                isAll,
                toMembersNum,
                sound,
                showEffectAvatar,
                avatarLocation,
                svgaAvatarKey,
                key,
                kind,
                roomId,
                cost,
                unionMsgId,
                gfitRecv,
                isShow,
                activity,
                showType,
                url,
                pkGift,
                giftList,
                playCnt,
                addCnt,
                isMoreMember,
                blindType,
                toMidShowUrl,
                getCoins,
                bannerBg,
                pkLevel,
                lucky,
                cashBackList,
                totalCashBack,
                totalRate,
                luckyLevel,
                flagList,
                rewardList,
                avatars,
                gift,
                giftMap,
                namingGift,
                namingInfo,
                tag,
                luckyRecvMids,
                blindGiftList,
                criticalBlindGiftList,
                isBlindCriticalHit,
                blindGiftWithMember,
                blindLevel,
                blindAni,
                blindAniTimes,
                blindGiftId,
                giftFloat,
                hdShowUrl,
                isStarGift,
                pagUrl,
                pagInfo,
                mask0,
                mask1,
                mask2,
                null
            )
        }
    }

    /**
     * Writes one object containing all 65 properties, nulls included. Whether null entries appear
     * in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: GiftMsgJson?) {
        // A null GiftMsgJson is refused rather than written as JSON null; wrapping the adapter
        // with nullSafe() is how callers get that behaviour.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names match the options list in fromJson key for key, so output from this method can be
        // read back by this adapter.
        writer.name("id")
        // Non-null properties are written with their current values even when those values equal
        // the declared defaults; nothing is omitted for being a default.
        longAdapter.toJson(writer, value_.id)
        writer.name("member")
        nullableMemberJsonAdapter.toJson(writer, value_.member)
        writer.name("to_members")
        nullableArrayListOfMemberJsonAdapter.toJson(writer, value_.to_members)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("gift_id")
        longAdapter.toJson(writer, value_.gift_id)
        writer.name("anchor_income")
        longAdapter.toJson(writer, value_.anchor_income)
        writer.name("thumbUrl")
        nullableStringAdapter.toJson(writer, value_.thumbUrl)
        writer.name("show_url")
        nullableStringAdapter.toJson(writer, value_.show_url)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("cnt")
        intAdapter.toJson(writer, value_.cnt)
        writer.name("time")
        longAdapter.toJson(writer, value_.time)
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("is_all")
        booleanAdapter.toJson(writer, value_.is_all)
        writer.name("to_members_num")
        intAdapter.toJson(writer, value_.to_members_num)
        writer.name("sound")
        nullableStringAdapter.toJson(writer, value_.sound)
        writer.name("show_effect_avatar")
        nullableBooleanAdapter.toJson(writer, value_.show_effect_avatar)
        writer.name("avatar_location")
        nullableAvatarLocationJsonAdapter.toJson(writer, value_.avatar_location)
        writer.name("svga_avatar_key")
        nullableStringAdapter.toJson(writer, value_.svga_avatar_key)
        writer.name("key")
        nullableStringAdapter.toJson(writer, value_.key)
        writer.name("kind")
        nullableIntAdapter.toJson(writer, value_.kind)
        writer.name("room_id")
        nullableLongAdapter.toJson(writer, value_.room_id)
        writer.name("cost")
        nullableLongAdapter.toJson(writer, value_.cost)
        writer.name("union_msg_id")
        nullableLongAdapter.toJson(writer, value_.union_msg_id)
        writer.name("gfitRecv")
        nullableMsgJsonAdapter.toJson(writer, value_.gfitRecv)
        writer.name("isShow")
        nullableBooleanAdapter.toJson(writer, value_.isShow)
        writer.name("activity")
        nullableBooleanAdapter.toJson(writer, value_.activity)
        writer.name("show_type")
        intAdapter.toJson(writer, value_.show_type)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("pk_gift")
        nullableBooleanAdapter.toJson(writer, value_.pk_gift)
        writer.name("gift_list")
        // The same list adapter also writes blind_gift_list and critical_blind_gift_list below.
        nullableArrayListOfGiftMsgNeedTopJsonAdapter.toJson(writer, value_.gift_list)
        writer.name("play_cnt")
        intAdapter.toJson(writer, value_.play_cnt)
        writer.name("addCnt")
        intAdapter.toJson(writer, value_.addCnt)
        writer.name("isMoreMember")
        booleanAdapter.toJson(writer, value_.isMoreMember)
        writer.name("blind_type")
        intAdapter.toJson(writer, value_.blind_type)
        writer.name("to_mid_show_url")
        nullableStringAdapter.toJson(writer, value_.to_mid_show_url)
        writer.name("get_coins")
        nullableIntAdapter.toJson(writer, value_.get_coins)
        writer.name("banner_bg")
        nullableStringAdapter.toJson(writer, value_.banner_bg)
        writer.name("pk_level")
        nullableIntAdapter.toJson(writer, value_.pk_level)
        writer.name("lucky")
        nullableBooleanAdapter.toJson(writer, value_.lucky)
        writer.name("cash_back_list")
        nullableListOfGiftLuckJsonAdapter.toJson(writer, value_.cash_back_list)
        writer.name("total_cash_back")
        nullableLongAdapter.toJson(writer, value_.total_cash_back)
        writer.name("total_rate")
        nullableLongAdapter.toJson(writer, value_.total_rate)
        writer.name("lucky_level")
        nullableLongAdapter.toJson(writer, value_.lucky_level)
        writer.name("flag_list")
        nullableListOfStringAdapter.toJson(writer, value_.flag_list)
        writer.name("reward_list")
        nullableListOfGiftSuitRewardJsonAdapter.toJson(writer, value_.reward_list)
        writer.name("avatars")
        nullableListOfGiftAvatarsJsonAdapter.toJson(writer, value_.avatars)
        writer.name("gift")
        nullableGiftJsonAdapter.toJson(writer, value_.gift)
        writer.name("gift_map")
        // Each Long map key is handed to the map adapter, which has to write it as a string name
        // because JSON object keys are strings.
        nullableMapOfLongGiftJsonAdapter.toJson(writer, value_.gift_map)
        writer.name("naming_gift")
        nullableBooleanAdapter.toJson(writer, value_.naming_gift)
        writer.name("naming_info")
        nullableGiftNamingJsonAdapter.toJson(writer, value_.naming_info)
        writer.name("tag")
        nullableStringAdapter.toJson(writer, value_.tag)
        writer.name("lucky_recv_mids")
        nullableArrayListOfLongAdapter.toJson(writer, value_.lucky_recv_mids)
        writer.name("blind_gift_list")
        nullableArrayListOfGiftMsgNeedTopJsonAdapter.toJson(writer, value_.blind_gift_list)
        writer.name("critical_blind_gift_list")
        nullableArrayListOfGiftMsgNeedTopJsonAdapter.toJson(writer, value_.critical_blind_gift_list)
        writer.name("is_blind_critical_hit")
        nullableBooleanAdapter.toJson(writer, value_.is_blind_critical_hit)
        writer.name("blind_gift_with_member")
        // Writes the nested lists as an array of arrays, mirroring the shape read at index 55.
        nullableArrayListOfArrayListOfGiftMsgNeedTopJsonAdapter.toJson(writer, value_.blind_gift_with_member)
        writer.name("blind_level")
        intAdapter.toJson(writer, value_.blind_level)
        writer.name("blind_ani")
        nullableStringAdapter.toJson(writer, value_.blind_ani)
        writer.name("blind_ani_times")
        nullableArrayListOfLongAdapter.toJson(writer, value_.blind_ani_times)
        writer.name("blind_gift_id")
        nullableLongAdapter.toJson(writer, value_.blind_gift_id)
        writer.name("gift_float")
        nullableStringAdapter.toJson(writer, value_.gift_float)
        writer.name("hd_show_url")
        nullableStringAdapter.toJson(writer, value_.hd_show_url)
        writer.name("is_star_gift")
        nullableBooleanAdapter.toJson(writer, value_.is_star_gift)
        writer.name("pag_url")
        nullableStringAdapter.toJson(writer, value_.pag_url)
        writer.name("pag_info")
        // pag_info comes last, as in options; a null value is written through the nullable adapter
        // rather than skipped here.
        nullablePagDataJsonAdapter.toJson(writer, value_.pag_info)
        // Closing the object completes the write started by beginObject; the writer owns any
        // flushing beyond that.
        writer.endObject()
    }
}
