/*
 * Converts JSON objects to and from MsgJson with Moshi, using 53 keys that share their names with
 * MsgJson's constructor parameters and properties. The constructor looks up one delegate adapter
 * per value type, and each adapter is reused for every key of that type. fromJson reads keys in
 * any order and clears bits in two int masks to record which keys appeared. It then calls
 * MsgJson's public constructor directly if every trackable key was seen. Otherwise it calls
 * Kotlin's synthetic defaults constructor through reflection, cached in constructorRef, so MsgJson
 * supplies defaults for parameters whose bits stay set. toJson writes every property back under
 * the same keys in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.gift.GoodsInfoMsgJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [MsgJson].
 */
class MsgJsonJsonAdapter(
    moshi: Moshi

) : JsonAdapter<MsgJson>() {

    /**
     * Key order is the contract with fromJson: selectName returns a key's position in this list,
     * so key i is handled by branch i of the when, and i also picks its mask bit (bit i of mask0
     * for 0..31, bit i-32 of mask1 for 32..52). Inserting a key shifts every later index, so the
     * branches, the bits and the fast-path constants would all have to move with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "member",
        "to_member", "msg", "msg_map", "ct", "pos", "giftMsgJson", "cnt", "prize_name", "activity",
        "user_type", "url", "kind", "number", "extra", "img", "img_w", "img_h", "ext",
        "recvGiftPushData", "pushMsgJson", "at_member", "follow_member", "close_status", "name_map",
        "group_id", "thumbUrl", "jump_url", "pkRoomResJson", "pkRoomBombJson", "pkRoomDrinksJson",
        "pkFristBloodMesJson", "pkFristBloodJson", "pkRoomMedicalBoxResJson", "from",
        "updateRoomTypeJson", "onlookers_type", "liveBroadCastBulletMesJson",
        "liveBlindCardGiftBulletMesJson", "highlight_msg", "room_id", "source",
        "room_info_msg","live_count","goodsInfoMsgJson","color","is_star_user","icon","emoji",
        "ari_mid",
        "lucky_type",
        "pk_new_info"
    )

    /**
     * Built on the primitive int class, this single adapter serves type, pos, cnt, user_type,
     * number and extra in both directions. The trailing string only labels errors if Moshi cannot
     * find an adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.java, emptySet(), "type")

    /**
     * Shared by member, to_member, at_member and follow_member. Because every adapter is resolved
     * here, a type with no available adapter fails when this class is built, not when a message is
     * read.
     */
    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> = moshi.adapter<MemberJson?>(
        MemberJson::class.java, emptySet(), "member")

    /**
     * Serves all eleven string-valued keys: msg, prize_name, activity, url, img, thumbUrl,
     * jump_url, from, highlight_msg, source and icon.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(), "msg")

    /**
     * Used for both msg_map and name_map.
     */
    private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
        moshi.adapter<LanguageJson?>(
            LanguageJson::class.java, emptySet(), "msg_map")

    /**
     * Primitive long adapter, used only for ct; group_id, room_id and ari_mid go through the boxed
     * Long adapter below.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.java, emptySet(), "ct")

    /**
     * Each nested message type from here on has its own adapter, looked up once and reused by both
     * fromJson and toJson.
     */
    private val nullableGiftMsgJsonAdapter: JsonAdapter<GiftMsgJson?> = moshi.adapter<GiftMsgJson?>(
        GiftMsgJson::class.java, emptySet(), "giftMsgJson")

    /**
     * javaObjectType gives the boxed Integer, so a JSON null reads back as null. Used for kind,
     * img_w, img_h, close_status, onlookers_type, live_count and lucky_type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaObjectType, emptySet(), "kind")

    /**
     * Asking for Any gives Moshi's untyped adapter, which reads ext as whatever JSON shape arrives
     * (maps, lists, strings, numbers as Double, booleans or null).
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any?>(
        Any::class.java, emptySet(), "ext"

    )

    private val nullableRecvGiftPushJsonAdapter: JsonAdapter<RecvGiftPushJson?> =
        moshi.adapter<RecvGiftPushJson?>(
            RecvGiftPushJson::class.java, emptySet(), "recvGiftPushData")

    private val nullablePushMsgJsonAdapter: JsonAdapter<PushMsgJson?> = moshi.adapter<PushMsgJson?>(
        PushMsgJson::class.java, emptySet(), "pushMsgJson")

    /**
     * Boxed Long, so group_id, room_id and ari_mid can be null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(
        Long::class.javaObjectType, emptySet(), "group_id")

    private val nullablePkRoomResJsonAdapter: JsonAdapter<PkRoomResJson?> =
        moshi.adapter<PkRoomResJson?>(
            PkRoomResJson::class.java, emptySet(), "pkRoomResJson")

    private val nullablePkRoomBombJsonAdapter: JsonAdapter<PkRoomBombJson?> =
        moshi.adapter<PkRoomBombJson?>(
            PkRoomBombJson::class.java, emptySet(), "pkRoomBombJson")

    private val nullablePkRoomDrinksJsonAdapter: JsonAdapter<PkRoomDrinksJson?> =
        moshi.adapter<PkRoomDrinksJson?>(
            PkRoomDrinksJson::class.java, emptySet(), "pkRoomDrinksJson")

    private val nullablePkFristBloodMesJsonAdapter: JsonAdapter<PkFristBloodMesJson?> =
        moshi.adapter<PkFristBloodMesJson?>(
            PkFristBloodMesJson::class.java, emptySet(), "pkFristBloodMesJson")

    private val nullablePkFristBloodJsonAdapter: JsonAdapter<PkFristBloodJson?> =
        moshi.adapter<PkFristBloodJson?>(
            PkFristBloodJson::class.java, emptySet(), "pkFristBloodJson")

    private val nullablePkRoomMedicalBoxResJsonAdapter: JsonAdapter<PkRoomMedicalBoxResJson?> =
        moshi.adapter<PkRoomMedicalBoxResJson?>(
            PkRoomMedicalBoxResJson::class.java, emptySet(), "pkRoomMedicalBoxResJson")

    private val nullableUpdateRoomTypeJsonAdapter: JsonAdapter<UpdateRoomTypeJson?> =
        moshi.adapter<UpdateRoomTypeJson?>(
            UpdateRoomTypeJson::class.java, emptySet(), "updateRoomTypeJson")

    private val nullableLiveBroadCastBulletMesJsonAdapter:
            JsonAdapter<LiveBroadCastBulletMesJson?> =
        moshi.adapter<LiveBroadCastBulletMesJson?>(
            LiveBroadCastBulletMesJson::class.java, emptySet(), "liveBroadCastBulletMesJson")

    private val nullableLiveBlindCardGiftBulletMesJsonAdapter:
            JsonAdapter<LiveBlindCardGiftBulletMesJson?> =
        moshi.adapter<LiveBlindCardGiftBulletMesJson?>(
            LiveBlindCardGiftBulletMesJson::class.java, emptySet(), "liveBlindCardGiftBulletMesJson")

    private val nullableRoomInfoMsgJsonAdapter: JsonAdapter<RoomInfoMsgJson?> =
        moshi.adapter<RoomInfoMsgJson?>(
            RoomInfoMsgJson::class.java, emptySet(), "room_info_msg")

    private val nullableGoodsInfoMsgJsonAdapter: JsonAdapter<GoodsInfoMsgJson?> =
        moshi.adapter<GoodsInfoMsgJson?>(
            GoodsInfoMsgJson::class.java, emptySet(), "goodsInfoMsgJson")

    /**
     * The parameterized type fixes the element type to String, so color is read and written as a
     * list of strings.
     */
    private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
        moshi.adapter<ArrayList<String>?>(
            Types.newParameterizedType(
                ArrayList::class.java,
                String::class.java
            ),
            emptySet(), "color")

    /**
     * Boxed Boolean, so is_star_user has three states: true, false or null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(
        Boolean::class.javaObjectType, emptySet(), "is_star_user")

    private val nullableEmojiJsonAdapter: JsonAdapter<EmojiJson?> =
        moshi.adapter<EmojiJson?>(
            EmojiJson::class.java, emptySet(), "emoji")

    private val nullablePkNewJsonAdapter: JsonAdapter<PkNewJson?> = moshi.adapter<PkNewJson?>(
        PkNewJson::class.java, emptySet(), "pk_new_info")

    @Volatile
    private var constructorRef: Constructor<MsgJson>? = null

    /**
     * Fixed label naming the adapted type.
     */
    override fun toString(): String {
        return ("GeneratedJsonAdapter(" + "MsgJson" + ')')
    }

    /**
     * Reads one JSON object into locals, one per constructor parameter, then builds MsgJson by one
     * of two routes chosen by the masks. A JSON null for type, ct, pos, cnt, user_type, number or
     * extra throws a JsonDataException naming that key; nulls for any other key are kept. If a key
     * repeats, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): MsgJson {
        var type = 0

        var member: MemberJson? = null
        var to_member: MemberJson? = null
        var msg: String? = null
        var msg_map: LanguageJson? = null
        // Declared nullable but only ever assigned non-null values, which is why the direct
        // constructor call can unwrap it with !!.
        var ct: Long? = 0L
        var pos = 0
        var giftMsgJson: GiftMsgJson? = null
        var cnt = 0
        var prize_name: String? = null
        var activity: String? = null
        var user_type = 0
        var url: String? = null
        var kind: Int? = null
        var number = 0
        var extra = 0
        var img: String? = null
        var img_w: Int? = null
        var img_h: Int? = null
        var ext: Any? = null
        var recvGiftPushData: RecvGiftPushJson? = null
        var pushMsgJson: PushMsgJson? = null
        var at_member: MemberJson? = null
        var follow_member: MemberJson? = null
        var close_status: Int? = null
        var name_map: LanguageJson? = null
        var group_id: Long? = null
        var thumbUrl: String? = null
        var jump_url: String? = null
        var pkRoomResJson: PkRoomResJson? = null
        var pkRoomBombJson: PkRoomBombJson? = null
        var pkRoomDrinksJson: PkRoomDrinksJson? = null

        var pkFristBloodMesJson: PkFristBloodMesJson? = null
        var pkFristBloodJson: PkFristBloodJson? = null
        var pkRoomMedicalBoxResJson: PkRoomMedicalBoxResJson? = null
        var from: String? = null
        var updateRoomTypeJson: UpdateRoomTypeJson? = null
        var onlookers_type: Int? = null
        var liveBroadCastBulletMesJson: LiveBroadCastBulletMesJson? = null
        var liveBlindCardGiftBulletMesJson: LiveBlindCardGiftBulletMesJson? = null
        var highlight_msg: String? = null
        var room_id: Long? = null
        var source: String? = null
        var room_info_msg: RoomInfoMsgJson? = null
        var live_count: Int? = null
        var goodsInfoMsgJson: GoodsInfoMsgJson? = null
        var color: ArrayList<String>? = null
        var is_star_user: Boolean? = null
        var icon: String? = null
        var emoji: EmojiJson? = null
        var ari_mid: Long? = null
        var lucky_type: Int? = null
        var pk_new_info: PkNewJson? = null


        // A set bit means the parameter was absent and its default value is used.
        var mask0 = -1
        // mask1 tracks indices 32..52 in bits 0..20. Bits 21..31 are never cleared.
        var mask1 = -1
        // Fails with an exception if the input is not a JSON object, for example an array or a
        // bare string.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed. skipName drops the unmatched key and skipValue drops
                    // its whole value, nested content included, so the loop stays aligned on the
                    // next key.
                    reader.skipValue()
                }
                // Clearing a bit records that the key was present. Example: type clears bit 0,
                // turning -1 into 0xfffffffe.
                0 -> {
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "type", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // member, to_member, giftMsgJson, prize_name and activity never clear a mask bit,
                // so bits 1, 2, 7, 9 and 10 of mask0 stay set whether or not these keys appear.
                1 -> member = nullableMemberJsonAdapter.fromJson(reader)
                2 -> to_member = nullableMemberJsonAdapter.fromJson(reader)
                3 -> {
                    // For nullable keys, an explicit JSON null is stored and still clears the bit,
                    // so null is passed to MsgJson. Only an absent key leaves its bit set.
                    msg = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    msg_map = nullableLanguageJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    // A JSON null is rejected before the assignment, so ct never becomes null.
                    ct = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "ct", "ct", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "pos", "pos", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> giftMsgJson = nullableGiftMsgJsonAdapter.fromJson(reader)
                8 -> {
                    cnt = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "cnt", "cnt", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> prize_name = nullableStringAdapter.fromJson(reader)
                10 -> activity = nullableStringAdapter.fromJson(reader)
                11 -> {
                    user_type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "user_type", "user_type", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    kind = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "number", "number", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    extra = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "extra", "extra", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    img = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    img_w = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    img_h = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    ext = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    recvGiftPushData = nullableRecvGiftPushJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    pushMsgJson = nullablePushMsgJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    at_member = nullableMemberJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    follow_member = nullableMemberJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    close_status = nullableIntAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    name_map = nullableLanguageJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    group_id = nullableLongAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    thumbUrl = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    jump_url = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    pkRoomResJson = nullablePkRoomResJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    pkRoomBombJson = nullablePkRoomBombJsonAdapter.fromJson(reader)

                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    pkRoomDrinksJson = nullablePkRoomDrinksJsonAdapter.fromJson(reader)

                    // Bit 31 is the sign bit, so 0x7fffffff already fits in an Int and needs no
                    // toInt().
                    mask0 = mask0 and 0x7fffffff
                }
                // From index 32 onward, bits move to mask1 and restart at bit 0 (index minus 32).
                32 -> {
                    pkFristBloodMesJson = nullablePkFristBloodMesJsonAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    pkFristBloodJson = nullablePkFristBloodJsonAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                34 -> {
                    pkRoomMedicalBoxResJson = nullablePkRoomMedicalBoxResJsonAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                35 -> {
                    from = nullableStringAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffffff7.toInt()
                }
                36 -> {
                    updateRoomTypeJson = nullableUpdateRoomTypeJsonAdapter.fromJson(reader)

                    mask1 = mask1 and 0xffffffef.toInt()
                }
                37 -> {
                    onlookers_type = nullableIntAdapter.fromJson(reader)

                    mask1 = mask1 and 0xffffffdf.toInt()
                }
                38 -> {
                    liveBroadCastBulletMesJson =
                        nullableLiveBroadCastBulletMesJsonAdapter.fromJson(reader)

                    mask1 = mask1 and 0xffffffbf.toInt()
                }
                39 -> {
                    liveBlindCardGiftBulletMesJson =
                        nullableLiveBlindCardGiftBulletMesJsonAdapter.fromJson(reader)

                    mask1 = mask1 and 0xffffff7f.toInt()
                }
                40 -> {
                    highlight_msg = nullableStringAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffffeff.toInt()
                }
                41 -> {
                    room_id = nullableLongAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffffdff.toInt()
                }
                42 -> {
                    source = nullableStringAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffffBff.toInt()
                }
                43 -> {
                    room_info_msg = nullableRoomInfoMsgJsonAdapter.fromJson(reader)

                    mask1 = mask1 and 0xfffff7ff.toInt()
                }
                //live_count
                44 -> {
                    live_count = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffefff.toInt()
                }
                45 -> {
                    goodsInfoMsgJson = nullableGoodsInfoMsgJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffdfff.toInt()
                }

                //color
                46 -> {
                    color = nullableArrayListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }
                47 -> {
                    is_star_user = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffff7fff.toInt()
                }
                48 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffeffff.toInt()
                }
                49 -> {
                    emoji = nullableEmojiJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }
                50 -> {
                    ari_mid = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffbffff.toInt()
                }
                51 -> {
                    lucky_type = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }
                52 -> {
                    pk_new_info = nullablePkNewJsonAdapter.fromJson(reader)
                    // Last tracked key: index 52 clears bit 20 of mask1. A new key would take
                    // index 53 and bit 21, and the 0xffe00000 check below would have to drop that
                    // bit as well.
                    mask1 = mask1 and 0xffefffff.toInt()
                }

            }
        }
        // Consumes the closing brace, leaving the reader on whatever follows this object.
        reader.endObject()
        // Takes the direct route only when every clearable bit has been cleared. mask0 then keeps
        // just bits 1, 2, 7, 9 and 10: 0x2 + 0x4 + 0x80 + 0x200 + 0x400 = 0x686. mask1 keeps only
        // bits 21..31, which is 0xffe00000. Example: input with only type and msg leaves mask0 =
        // 0xfffffff6, so it takes the reflective route.
        if (mask0 == 0x00000686 && mask1 == 0xffe00000.toInt()) {

            // Calls the public constructor with every value read. ct!! cannot throw because ct
            // only ever holds 0L or a parsed long.
            return MsgJson(type, member, to_member, msg, msg_map, ct!!, pos,
                giftMsgJson, cnt, prize_name, activity, user_type, url, kind, number, extra,
                img, img_w, img_h, ext, recvGiftPushData, pushMsgJson, at_member, follow_member,
                close_status, name_map, group_id, thumbUrl, jump_url, pkRoomResJson,
                pkRoomBombJson, pkRoomDrinksJson, pkFristBloodMesJson, pkFristBloodJson,
                pkRoomMedicalBoxResJson, from, updateRoomTypeJson, onlookers_type,
                liveBroadCastBulletMesJson, liveBlindCardGiftBulletMesJson, highlight_msg, room_id,
                source, room_info_msg,live_count, goodsInfoMsgJson,color,is_star_user,icon,emoji, ari_mid,
                lucky_type,pk_new_info
            )
        } else {

            // Reads the volatile field once into a local, so the null check and the later use see
            // the same reference.
            var constructor: Constructor<MsgJson>? = this.constructorRef

            if (constructor == null) {
                // These types must match MsgJson's parameters exactly and in order, followed by
                // two int masks and the marker class that identify Kotlin's synthetic defaults
                // constructor; any mismatch makes getDeclaredConstructor throw
                // NoSuchMethodException. Non-null Int and Long parameters use primitive classes
                // and nullable ones use boxed classes (java.lang.Long and Integer are boxed forms
                // too). ArrayList is the erased type of color.
                constructor = MsgJson::class.java.getDeclaredConstructor(
                    Int::class.java, MemberJson::class.java, MemberJson::class.java,
                    String::class.java, LanguageJson::class.java, Long::class.java,
                    Int::class.java, GiftMsgJson::class.java, Int::class.java, String::class.java,
                    String::class.java, Int::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.java, Int::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, Any::class.java, RecvGiftPushJson::class.java,
                    PushMsgJson::class.java, MemberJson::class.java, MemberJson::class.java,
                    Int::class.javaObjectType, LanguageJson::class.java,
                    Long::class.javaObjectType, String::class.java, String::class.java,
                    PkRoomResJson::class.java, PkRoomBombJson::class.java,
                    PkRoomDrinksJson::class.java, PkFristBloodMesJson::class.java,
                    PkFristBloodJson::class.java, PkRoomMedicalBoxResJson::class.java,
                    String::class.java, UpdateRoomTypeJson::class.java, Int::class.javaObjectType,
                    LiveBroadCastBulletMesJson::class.java, LiveBlindCardGiftBulletMesJson::class.java,
                    String::class.java, Long::class.javaObjectType, String::class.java,
                    RoomInfoMsgJson::class.java, Int::class.javaObjectType, GoodsInfoMsgJson::class.java
                    ,ArrayList::class.java, Boolean::class.javaObjectType, String::class.java,
                    EmojiJson::class.java,
                    java.lang.Long::class.java,
                    Integer::class.java, PkNewJson::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructor
            }
            // The synthetic constructor evaluates MsgJson's declared default for each parameter
            // whose bit is still set in mask0 or mask1, and uses the passed value otherwise. The
            // trailing null fills the marker slot. Any exception thrown while MsgJson initialises
            // arrives wrapped in InvocationTargetException.
            return constructor!!.newInstance(
                type, member, to_member, msg, msg_map, ct, pos,
                giftMsgJson, cnt, prize_name, activity, user_type, url, kind, number, extra,
                img, img_w, img_h, ext, recvGiftPushData, pushMsgJson, at_member, follow_member,
                close_status, name_map, group_id, thumbUrl, jump_url, pkRoomResJson, pkRoomBombJson,
                pkRoomDrinksJson, pkFristBloodMesJson, pkFristBloodJson, pkRoomMedicalBoxResJson,
                from, updateRoomTypeJson, onlookers_type, liveBroadCastBulletMesJson,
                liveBlindCardGiftBulletMesJson, highlight_msg, room_id, source, room_info_msg,
                live_count,goodsInfoMsgJson,
                color,
                is_star_user,icon,emoji,ari_mid,
                lucky_type,pk_new_info,
                mask0, mask1, null
            )
        }

    }

    /**
     * Writes every property under the same key names fromJson reads, so the output parses back
     * through this adapter. Whether null-valued keys appear depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: MsgJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as options, although fromJson accepts them in any
        // order.
        writer.beginObject()
        writer.name("type")
        // type, ct, pos, cnt, user_type, number and extra always go out as numbers through
        // primitive adapters. Every other value goes through a nullable adapter.
        intAdapter.toJson(writer, value_.type)

        writer.name("member")
        nullableMemberJsonAdapter.toJson(writer, value_.member)

        writer.name("to_member")
        nullableMemberJsonAdapter.toJson(writer, value_.to_member)

        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)

        writer.name("msg_map")
        nullableLanguageJsonAdapter.toJson(writer, value_.msg_map)

        writer.name("ct")
        longAdapter.toJson(writer, value_.ct)

        writer.name("pos")
        intAdapter.toJson(writer, value_.pos)

        writer.name("giftMsgJson")
        nullableGiftMsgJsonAdapter.toJson(writer, value_.giftMsgJson)

        writer.name("cnt")
        intAdapter.toJson(writer, value_.cnt)

        writer.name("prize_name")
        nullableStringAdapter.toJson(writer, value_.prize_name)

        writer.name("activity")
        nullableStringAdapter.toJson(writer, value_.activity)

        writer.name("user_type")
        intAdapter.toJson(writer, value_.user_type)

        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)

        writer.name("kind")
        nullableIntAdapter.toJson(writer, value_.kind)

        writer.name("number")
        intAdapter.toJson(writer, value_.number)

        writer.name("extra")
        intAdapter.toJson(writer, value_.extra)

        writer.name("img")
        nullableStringAdapter.toJson(writer, value_.img)

        writer.name("img_w")
        nullableIntAdapter.toJson(writer, value_.img_w)

        writer.name("img_h")
        nullableIntAdapter.toJson(writer, value_.img_h)

        writer.name("ext")
        // ext is declared as Any, so the untyped adapter picks how to write it from the runtime
        // class of the value.
        nullableAnyAdapter.toJson(writer, value_.ext)

        writer.name("recvGiftPushData")
        nullableRecvGiftPushJsonAdapter.toJson(writer, value_.recvGiftPushData)

        writer.name("pushMsgJson")
        nullablePushMsgJsonAdapter.toJson(writer, value_.pushMsgJson)

        writer.name("at_member")
        nullableMemberJsonAdapter.toJson(writer, value_.at_member)

        writer.name("follow_member")
        nullableMemberJsonAdapter.toJson(writer, value_.follow_member)

        writer.name("close_status")
        nullableIntAdapter.toJson(writer, value_.close_status)

        writer.name("name_map")
        nullableLanguageJsonAdapter.toJson(writer, value_.name_map)

        writer.name("group_id")
        nullableLongAdapter.toJson(writer, value_.group_id)

        writer.name("thumbUrl")
        nullableStringAdapter.toJson(writer, value_.thumbUrl)

        writer.name("jump_url")
        nullableStringAdapter.toJson(writer, value_.jump_url)

        writer.name("pkRoomResJson")
        nullablePkRoomResJsonAdapter.toJson(writer, value_.pkRoomResJson)

        writer.name("pkRoomBombJson")
        nullablePkRoomBombJsonAdapter.toJson(writer, value_.pkRoomBombJson)

        writer.name("pkRoomDrinksJson")
        nullablePkRoomDrinksJsonAdapter.toJson(writer, value_.pkRoomDrinksJson)

        // Each key string here must match its entry in options character for character, or the
        // value written will be skipped as unknown when read back.
        writer.name("pkFristBloodMesJson")
        nullablePkFristBloodMesJsonAdapter.toJson(writer, value_.pkFristBloodMesJson)

        writer.name("pkFristBloodJson")
        nullablePkFristBloodJsonAdapter.toJson(writer, value_.pkFristBloodJson)

        writer.name("pkRoomMedicalBoxResJson")
        nullablePkRoomMedicalBoxResJsonAdapter.toJson(writer, value_.pkRoomMedicalBoxResJson)

        writer.name("from")
        nullableStringAdapter.toJson(writer, value_.from)

        writer.name("updateRoomTypeJson")
        nullableUpdateRoomTypeJsonAdapter.toJson(writer, value_.updateRoomTypeJson)

        writer.name("onlookers_type")
        nullableIntAdapter.toJson(writer, value_.onlookers_type)

        writer.name("liveBroadCastBulletMesJson")
        nullableLiveBroadCastBulletMesJsonAdapter.toJson(writer, value_.liveBroadCastBulletMesJson)

        writer.name("liveBlindCardGiftBulletMesJson")
        nullableLiveBlindCardGiftBulletMesJsonAdapter.toJson(
            writer,
            value_.liveBlindCardGiftBulletMesJson)

        writer.name("highlight_msg")
        nullableStringAdapter.toJson(writer, value_.highlight_msg)

        writer.name("room_id")
        nullableLongAdapter.toJson(writer, value_.room_id)

        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)

        writer.name("room_info_msg")
        nullableRoomInfoMsgJsonAdapter.toJson(writer, value_.room_info_msg)

        writer.name("live_count")
        nullableIntAdapter.toJson(writer, value_.live_count)

        writer.name("goodsInfoMsgJson")
        nullableGoodsInfoMsgJsonAdapter.toJson(writer, value_.goodsInfoMsgJson)

        writer.name("color")
        // Written as a JSON array of strings, or as null.
        nullableArrayListOfStringAdapter.toJson(writer, value_.color)

        writer.name("is_star_user")
        nullableBooleanAdapter.toJson(writer, value_.is_star_user)

        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)

        writer.name("emoji")
        nullableEmojiJsonAdapter.toJson(writer, value_.emoji)

        writer.name("ari_mid")
        nullableLongAdapter.toJson(writer, value_.ari_mid)

        writer.name("lucky_type")
        nullableIntAdapter.toJson(writer, value_.lucky_type)

        writer.name("pk_new_info")
        nullablePkNewJsonAdapter.toJson(writer, value_.pk_new_info)


        // All 53 keys from options have been written by this point. A new MsgJson property needs
        // its own name and toJson pair before this call.
        writer.endObject()
    }
}
