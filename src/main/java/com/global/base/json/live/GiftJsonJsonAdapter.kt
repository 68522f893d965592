/*
 * Converts GiftJson objects to and from JSON objects with Moshi, using one key for each
 * constructor parameter. fromJson reads keys in any order through the option table and hands each
 * value to a type adapter fetched once from the Moshi instance. Three bit masks record which
 * tracked parameters actually appeared. When all of them were seen, fromJson calls the GiftJson
 * constructor directly. Otherwise it looks up the Kotlin defaults constructor by reflection,
 * caches it in constructorRef and invokes it, so absent keys take their defaults. toJson writes
 * all 65 keys back in the table's order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every adapter below is requested from moshi while this object is built, so a Moshi that cannot
 * supply one of these types fails here and never at parse time. Across calls the only shared
 * mutable state is the cached constructor.
 */
class GiftJsonJsonAdapter(moshi: Moshi): JsonAdapter<GiftJson>() {

    /**
     * selectName returns a name's position in this list, and the when branches in fromJson match
     * on those positions, 0 for "id" through 64 for "ext_type". Any insertion or reordering here
     * must be matched there and in the mask bit each branch clears. Names match exactly, so
     * "isSelect" and "backPackJson" are expected in that casing.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "cost", "url",
      "thumb_url", "type", "show_url", "remain_cnt", "gift_type", "isSelect", "backPackJson", "status",
      "cnt", "sound", "show_effect_avatar", "avatar_location", "svga_avatar_key", "time", "world",
      "relation_type", "has_in_my_bag", "extra", "activity", "enable_send_cnts", "float_name", "desc",
      "jump_url", "blind_box", "weekly_gift", "special_gift", "pk_type", "lucky", "world_gift",
      "tag_desc", "level", "is_combo", "preload", "avatars", "to_mid_show_url", "naming_gift",
      "naming_info", "naming_tag", "naming_url", "expire_duration", "lucky_score", "blind_gift_list",
      "blind_level", "blind_ani", "blind_ani_times", "vip_level", "vip_lock", "hd_show_url", "name_map",
      "interaction_url", "is_ari_gift", "ari_level", "ari_lock", "can_send", "ari_name", "day",
      "star_mid", "is_star_gift", "pag_url", "pag_info", "ext_type")

    /**
     * Shared by id and cost. It is requested with the primitive long class, unlike
     * nullableLongAdapter below, which uses the boxed class so that JSON null can come back as
     * null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "id")

    /**
     * One String adapter serves every string field (name, url, sound, desc and the rest). The
     * "name" label only records the first field that asked for it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

    /**
     * Used for type, remain_cnt, gift_type, status and blind_level, the Int fields whose null
     * result fromJson turns into an exception.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "type")

    /**
     * Only isSelect uses the non-null Boolean adapter; every other flag goes through
     * nullableBooleanAdapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isSelect")

    private val nullableBackPackJsonAdapter: JsonAdapter<BackPackJson?> =
      moshi.adapter(BackPackJson::class.java, emptySet(), "backPackJson")

    /**
     * Boxed Int type, so JSON null comes back as null. Shared by cnt, relation_type, level,
     * vip_level, ari_level, day and ext_type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "cnt")

    /**
     * Shared by every nullable Boolean field, from show_effect_avatar through is_star_gift.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "show_effect_avatar")

    private val nullableAvatarLocationJsonAdapter: JsonAdapter<AvatarLocationJson?> =
      moshi.adapter(AvatarLocationJson::class.java, emptySet(), "avatar_location")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "time")

    /**
     * With the Any type, Moshi maps whatever JSON the extra key holds to plain maps, lists,
     * strings, doubles, booleans or null. Any numbers inside therefore arrive as Double.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
      emptySet(), "extra")

    /**
     * Also reused for blind_ani_times. Types.newParameterizedType keeps the element type Integer,
     * so elements are decoded as Int and not by the Any rules.
     */
    private val nullableArrayListOfIntAdapter: JsonAdapter<ArrayList<Int>?> = moshi.adapter(
      Types.newParameterizedType(ArrayList::class.java, Int::class.javaObjectType), emptySet(),
        "enable_send_cnts")

    private val nullableListOfGiftAvatarsJsonAdapter: JsonAdapter<List<GiftAvatarsJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GiftAvatarsJson::class.java),
      emptySet(), "avatars")

    private val nullableGiftNamingJsonAdapter: JsonAdapter<GiftNamingJson?> =
      moshi.adapter(GiftNamingJson::class.java, emptySet(), "naming_info")

    /**
     * Boxed Long, shared by expire_duration and star_mid, both of which may be JSON null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "expire_duration")

    private val nullableLuckyScoreInfoAdapter: JsonAdapter<LuckyScoreInfo?> =
      moshi.adapter(LuckyScoreInfo::class.java, emptySet(), "lucky_score")

    /**
     * The element type is carried in the parameterized type, so each entry of blind_gift_list is
     * decoded by the GiftMsgNeedTopJson adapter.
     */
    private val nullableArrayListOfGiftMsgNeedTopJsonAdapter:
            JsonAdapter<ArrayList<GiftMsgNeedTopJson>?> = moshi.adapter(
      Types.newParameterizedType(ArrayList::class.java, GiftMsgNeedTopJson::class.java),
      emptySet(), "blind_gift_list")

    private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
      moshi.adapter(LanguageJson::class.java, emptySet(), "name_map")

    private val nullablePagDataJsonAdapter: JsonAdapter<PagDataJson?> =
      moshi.adapter(PagDataJson::class.java, emptySet(), "pag_info")

    @Volatile
    private var constructorRef: Constructor<GiftJson>? = null

    /**
     * Reads one JSON object and returns a GiftJson. A JSON null in one of the non-null fields
     * throws, but an absent key does not throw here, because absence is resolved through the masks
     * and the defaults constructor.
     */
    override fun fromJson(reader: JsonReader): GiftJson {
        // Non-null fields are seeded with 0 or false instead of null. When their key is absent,
        // the reflective call still gets a value it can unbox for the primitive parameter, and the
        // still-set mask bit makes the constructor ignore the seed.
        var id: Long? = 0L
        var name: String? = null
        var cost: Long? = 0L
        var url: String? = null
        var thumb_url: String? = null
        var type: Int? = 0
        var show_url: String? = null
        var remain_cnt: Int? = 0
        var gift_type: Int? = 0
        var isSelect: Boolean? = false
        var backPackJson: BackPackJson? = null
        var status: Int? = 0
        // Nullable fields start at null. For those whose branch clears a mask bit, this null is
        // also what is passed when the key is absent, and the set bit makes the constructor
        // substitute the default.
        var cnt: Int? = null
        var sound: String? = null
        var show_effect_avatar: Boolean? = null
        var avatar_location: AvatarLocationJson? = null
        var svga_avatar_key: String? = null
        var time: Double? = null
        var world: Boolean? = null
        var relation_type: Int? = null
        var has_in_my_bag: Boolean? = null
        var extra: Any? = null
        var activity: Boolean? = null
        var enable_send_cnts: ArrayList<Int>? = null
        var float_name: String? = null
        var desc: String? = null
        var jump_url: String? = null
        var blind_box: Boolean? = null
        var weekly_gift: Boolean? = null
        var special_gift: Boolean? = null
        var pk_type: Boolean? = null
        var lucky: Boolean? = null
        var world_gift: Boolean? = null
        var tag_desc: String? = null
        var level: Int? = null
        var is_combo: Boolean? = null
        var preload: Boolean? = null
        var avatars: List<GiftAvatarsJson>? = null
        var to_mid_show_url: String? = null
        var naming_gift: Boolean? = null
        var naming_info: GiftNamingJson? = null
        var naming_tag: String? = null
        var naming_url: String? = null
        var expire_duration: Long? = null
        var lucky_score: LuckyScoreInfo? = null
        var blind_gift_list: ArrayList<GiftMsgNeedTopJson>? = null
        // blind_level is the only non-null field tracked in mask1. Like the mask0 ones above, it
        // is seeded with 0.
        var blind_level: Int? = 0
        var blind_ani: String? = null
        var blind_ani_times: ArrayList<Int>? = null
        var vip_level: Int? = null
        var vip_lock: Boolean? = null
        var hd_show_url: String? = null
        var name_map: LanguageJson? = null
        var interaction_url: String? = null
        var is_ari_gift: Boolean? = null
        var ari_level: Int? = null
        var ari_lock: Boolean? = null
        var can_send: Boolean? = null
        var ari_name: String? = null
        var day: Int? = null
        var star_mid: Long? = null
        var is_star_gift: Boolean? = null
        var pag_url: String? = null
        var pag_info: PagDataJson? = null
        var ext_type: Int? = null

        // Bit n of mask0 stands for parameter n, bit n of mask1 for parameter 32+n, and bit n of
        // mask2 for parameter 64+n. Starting at -1 sets every bit, meaning "not read", and each
        // branch clears its own bit. For example, a payload holding only "id" leaves mask0 at
        // 0xfffffffe.
        var mask0 = -1
        var mask1 = -1
        // Only bit 0 of mask2 is ever cleared, for ext_type (parameter 64); its other 31 bits
        // always stay set.
        var mask2 = -1

        // Throws if the next token is not the start of an object, so a JSON array or primitive
        // never reaches the loop.
        reader.beginObject()
        // Keys may arrive in any order. A duplicate key overwrites the earlier value, and clearing
        // an already-cleared bit changes nothing.
        while (reader.hasNext()) {
            // Matches the name against the prepared option table and yields its index, or -1 for a
            // name that is not in the list.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed as well, or the next iteration would try to read
                    // it as a name.
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for id becomes a JsonDataException naming the key and the reader
                    // path. Only a key that is present with a null value throws; an absent key
                    // never enters this branch.
                    id = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                      "id", reader)
                    // Clears bit 0, parameter 0; after this branch alone mask0 is 0xfffffffe.
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    // name clears no mask bit, so its bit 1 stays set in every parse, and the
                    // fast-path check below counts on that.
                    name = this.nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    cost = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost",
                      "cost", reader)
                    // cost is parameter 2, so it clears bit 0x4.
                    mask0 = mask0 and 0x00000004.inv()
                }

                3 -> {
                    url = this.nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    thumb_url = this.nullableStringAdapter.fromJson(reader)
                }

                5 -> {
                    type = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                      "type", reader)
                    // type is parameter 5, so it clears 0x20; the bits skipped in between belong
                    // to url and thumb_url.
                    mask0 = mask0 and 0x00000020.inv()
                }

                6 -> {
                    show_url = this.nullableStringAdapter.fromJson(reader)
                }

                7 -> {
                    remain_cnt = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                      "remain_cnt", "remain_cnt", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }

                8 -> {
                    gift_type = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                      "gift_type", "gift_type", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }

                9 -> {
                    isSelect = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                      "isSelect", "isSelect", reader)
                    mask0 = mask0 and 0x00000200.inv()
                }

                10 -> {
                    // backPackJson, like name, url, thumb_url, show_url and cnt, clears no bit.
                    // Together these six leave bits 1, 3, 4, 6, 10 and 12 set.
                    backPackJson = this.nullableBackPackJsonAdapter.fromJson(reader)
                }

                11 -> {
                    status = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                      "status", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }

                12 -> {
                    cnt = this.nullableIntAdapter.fromJson(reader)
                }

                13 -> {
                    // From sound (parameter 13) on, every mask0 field clears its bit even when the
                    // value read is null. An explicit JSON null therefore stays null and does not
                    // fall back to the default.
                    sound = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }

                14 -> {
                    show_effect_avatar = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00004000.inv()
                }

                15 -> {
                    avatar_location = this.nullableAvatarLocationJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00008000.inv()
                }

                16 -> {
                    svga_avatar_key = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00010000.inv()
                }

                17 -> {
                    time = this.nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00020000.inv()
                }

                18 -> {
                    world = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00040000.inv()
                }

                19 -> {
                    relation_type = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00080000.inv()
                }

                20 -> {
                    has_in_my_bag = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00100000.inv()
                }

                21 -> {
                    extra = this.nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00200000.inv()
                }

                22 -> {
                    activity = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00400000.inv()
                }

                23 -> {
                    enable_send_cnts = this.nullableArrayListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00800000.inv()
                }

                24 -> {
                    float_name = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01000000.inv()
                }

                25 -> {
                    desc = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02000000.inv()
                }

                26 -> {
                    jump_url = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04000000.inv()
                }

                27 -> {
                    blind_box = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08000000.inv()
                }

                28 -> {
                    weekly_gift = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }

                29 -> {
                    special_gift = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }

                30 -> {
                    pk_type = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }

                31 -> {
                    lucky = this.nullableBooleanAdapter.fromJson(reader)
                    // Bit 31 is the sign bit. Written as 0x80000000, the literal would be a Long
                    // in Kotlin, so the complement is spelled out directly as 0x7fffffff.
                    mask0 = mask0 and 0x7fffffff
                }

                32 -> {
                    world_gift = this.nullableBooleanAdapter.fromJson(reader)
                    // mask1 starts over at bit 0, which stands for parameter 32.
                    mask1 = mask1 and 0x00000001.inv()
                }

                33 -> {
                    tag_desc = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000002.inv()
                }

                34 -> {
                    level = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000004.inv()
                }

                35 -> {
                    is_combo = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000008.inv()
                }

                36 -> {
                    preload = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000010.inv()
                }

                37 -> {
                    avatars = this.nullableListOfGiftAvatarsJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000020.inv()
                }

                38 -> {
                    to_mid_show_url = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000040.inv()
                }

                39 -> {
                    naming_gift = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000080.inv()
                }

                40 -> {
                    naming_info = this.nullableGiftNamingJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000100.inv()
                }

                41 -> {
                    naming_tag = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000200.inv()
                }

                42 -> {
                    naming_url = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000400.inv()
                }

                43 -> {
                    expire_duration = this.nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000800.inv()
                }

                44 -> {
                    lucky_score = this.nullableLuckyScoreInfoAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00001000.inv()
                }

                45 -> {
                    blind_gift_list = this.nullableArrayListOfGiftMsgNeedTopJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00002000.inv()
                }

                46 -> {
                    // A JSON null for blind_level throws like the non-null mask0 fields. Bit
                    // 0x4000 of mask1 is parameter 46.
                    blind_level = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                      "blind_level", "blind_level", reader)
                    mask1 = mask1 and 0x00004000.inv()
                }

                47 -> {
                    blind_ani = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00008000.inv()
                }

                48 -> {
                    // blind_ani_times reuses the same ArrayList<Int> adapter as enable_send_cnts.
                    blind_ani_times = this.nullableArrayListOfIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00010000.inv()
                }

                49 -> {
                    vip_level = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00020000.inv()
                }

                50 -> {
                    vip_lock = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00040000.inv()
                }

                51 -> {
                    hd_show_url = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00080000.inv()
                }

                52 -> {
                    name_map = this.nullableLanguageJsonAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00100000.inv()
                }

                53 -> {
                    interaction_url = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00200000.inv()
                }

                54 -> {
                    is_ari_gift = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00400000.inv()
                }

                55 -> {
                    ari_level = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00800000.inv()
                }

                56 -> {
                    ari_lock = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x01000000.inv()
                }

                57 -> {
                    can_send = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x02000000.inv()
                }

                58 -> {
                    ari_name = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x04000000.inv()
                }

                59 -> {
                    day = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x08000000.inv()
                }

                60 -> {
                    star_mid = this.nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10000000.inv()
                }

                61 -> {
                    is_star_gift = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20000000.inv()
                }

                62 -> {
                    pag_url = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40000000.inv()
                }

                63 -> {
                    pag_info = this.nullablePagDataJsonAdapter.fromJson(reader)
                    // Clears bit 31 of mask1, parameter 63, the same way lucky does in mask0.
                    mask1 = mask1 and 0x7fffffff
                }

                64 -> {
                    ext_type = this.nullableIntAdapter.fromJson(reader)
                    // ext_type is the only field tracked in mask2.
                    mask2 = mask2 and 0x00000001.inv()
                }
            }
        }
        // Consumes the closing brace; the reader throws if it is not positioned there.
        reader.endObject()

        // 0x145a is exactly bits 1, 3, 4, 6, 10 and 12, the six fields that never clear a bit. The
        // test therefore passes only when every other mask0 field, all 32 mask1 fields and
        // ext_type were present. For example, a payload lacking "lucky" leaves bit 31 set, mask0
        // becomes 0x8000145a, and parsing takes the reflective branch.
        if (mask0 == 0x0000145a && mask1 == 0x0 && mask2 == 0xfffffffe.toInt()) {

            // Every tracked key was present, so the parsed values go straight to the constructor.
            // The !! calls cannot fail, because the seeds are non-null and each branch either
            // assigns a non-null value or throws.
            return GiftJson(
                id!!,
                name,
                cost!!,
                url,
                thumb_url,
                type!!,
                show_url,
                remain_cnt!!,
                gift_type!!,
              isSelect!!,
                backPackJson,
                status!!,
                cnt,
                sound,
                show_effect_avatar,
                avatar_location,
                svga_avatar_key,
                time,
                world,
                relation_type,
                has_in_my_bag,
                extra,
                activity,
                enable_send_cnts,
                float_name,
                desc,
                jump_url,
                blind_box,
                weekly_gift,
                special_gift,
                pk_type,
                lucky,
                world_gift,
                tag_desc,
                level,
                is_combo,
                preload,
                avatars,
                to_mid_show_url,
                naming_gift,
                naming_info,
                naming_tag,
                naming_url,
                expire_duration,
                lucky_score,
                blind_gift_list,
                blind_level!!,
                blind_ani,
                blind_ani_times,
                vip_level,
                vip_lock,
                hd_show_url,
                name_map,
                interaction_url,
                is_ari_gift,
                ari_level,
                ari_lock,
                can_send,
                ari_name,
                day,
                star_mid,
                is_star_gift,
                pag_url,
                pag_info,
                ext_type
            )
        } else {
            // Reached when at least one tracked key was missing from the JSON.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<GiftJson>? = this.constructorRef

            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "INAPPLICABLE_JVM_NAME")
            val localConstructor2: Constructor<GiftJson> = if (localConstructor == null) {
                // Resolves Kotlin's synthetic defaults constructor by its exact signature: the 65
                // parameter types in order, then three Int masks and the DefaultConstructorMarker.
                // Non-null Long, Int and Boolean parameters use primitive classes, and nullable
                // ones use boxed classes. Collections are matched only by their raw class. A
                // mismatch with GiftJson's real signature throws NoSuchMethodException at the
                // first parse that needs defaults.
                val constructor = GiftJson::class.java.getDeclaredConstructor(
                  Long::class.javaPrimitiveType, String::class.java,
                  Long::class.javaPrimitiveType, String::class.java, String::class.java,
                  Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                  Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                  BackPackJson::class.java, Int::class.javaPrimitiveType,
                  Int::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
                  AvatarLocationJson::class.java, String::class.java, Double::class.javaObjectType,
                  Boolean::class.javaObjectType, Int::class.javaObjectType,
                  Boolean::class.javaObjectType, Any::class.java, Boolean::class.javaObjectType,
                  ArrayList::class.java, String::class.java, String::class.java,
                  String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                  Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                  Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                  Int::class.javaObjectType, Boolean::class.javaObjectType,
                  Boolean::class.javaObjectType, List::class.java, String::class.java,
                  Boolean::class.javaObjectType, GiftNamingJson::class.java, String::class.java,
                  String::class.java, Long::class.javaObjectType, LuckyScoreInfo::class.java,
                  ArrayList::class.java, Int::class.javaPrimitiveType, String::class.java,
                  ArrayList::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType,
                  String::class.java, LanguageJson::class.java, String::class.java,
                  Boolean::class.javaObjectType, Int::class.javaObjectType,
                  Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                  Int::class.javaObjectType, Long::class.javaObjectType,
                  Boolean::class.javaObjectType, String::class.java, PagDataJson::class.java,
                  Int::class.javaObjectType, Int::class.javaPrimitiveType,
                  Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                  Util.DEFAULT_CONSTRUCTOR_MARKER)
                // Stored without locking; a racing thread that repeats the lookup only stores the
                // same constructor again.
                this.constructorRef = constructor
                constructor
            } else {
                localConstructor
            }

            // Arguments follow the same order as the lookup types. The masks say which parameters
            // take their defaults, and the trailing null fills the marker slot. Reflection unboxes
            // values such as id, which is why their seeds are non-null. Example: for {"id":5}, id
            // is passed as 5 with bit 0 cleared, while cost is passed as 0L with bit 2 set, so the
            // constructor uses cost's default. Exceptions thrown inside the constructor arrive
            // wrapped in InvocationTargetException.
            return localConstructor2.newInstance(
                id,
                name,
                cost,
                url,
                thumb_url,
                type,
                show_url,
                remain_cnt,
                gift_type,
              isSelect,
                backPackJson,
                status,
                cnt,
                sound,
                show_effect_avatar,
                avatar_location,
                svga_avatar_key,
                time,
                world,
                relation_type,
                has_in_my_bag,
                extra,
                activity,
                enable_send_cnts,
                float_name,
                desc,
                jump_url,
                blind_box,
                weekly_gift,
                special_gift,
                pk_type,
                lucky,
                world_gift,
                tag_desc,
                level,
                is_combo,
                preload,
                avatars,
                to_mid_show_url,
                naming_gift,
                naming_info,
                naming_tag,
                naming_url,
                expire_duration,
                lucky_score,
                blind_gift_list,
                blind_level,
                blind_ani,
                blind_ani_times,
                vip_level,
                vip_lock,
                hd_show_url,
                name_map,
                interaction_url,
                is_ari_gift,
                ari_level,
                ari_lock,
                can_send,
                ari_name,
                day,
                star_mid,
                is_star_gift,
                pag_url,
                pag_info,
                ext_type,
                mask0,
                mask1,
                mask2,
                null
            )
        }
    }

    /**
     * Writes every property under the same key fromJson reads. Null properties are passed to the
     * writer as nulls, and whether they appear in the text depends on the writer's serializeNulls
     * setting. When nulls are dropped, reading the output back gives tracked fields their defaults
     * instead of null.
     */
    override fun toJson(writer: JsonWriter, value_: GiftJson?) {
        if (value_ == null) {
            // This adapter cannot write a null GiftJson itself; the adapter returned by nullSafe()
            // writes JSON null in that case.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        // Keys are written in constructor order. fromJson dispatches by name, so it does not
        // depend on this order.
        this.longAdapter.toJson(writer, value_.id)

        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)

        writer.name("cost")
        this.longAdapter.toJson(writer, value_.cost)

        writer.name("url")
        this.nullableStringAdapter.toJson(writer, value_.url)

        writer.name("thumb_url")
        this.nullableStringAdapter.toJson(writer, value_.thumb_url)

        writer.name("type")
        this.intAdapter.toJson(writer, value_.type)

        writer.name("show_url")
        this.nullableStringAdapter.toJson(writer, value_.show_url)

        writer.name("remain_cnt")
        this.intAdapter.toJson(writer, value_.remain_cnt)

        writer.name("gift_type")
        this.intAdapter.toJson(writer, value_.gift_type)

        writer.name("isSelect")
        // isSelect is written under its camel-case key, matching the option table.
        this.booleanAdapter.toJson(writer, value_.isSelect)

        writer.name("backPackJson")
        this.nullableBackPackJsonAdapter.toJson(writer, value_.backPackJson)

        writer.name("status")
        this.intAdapter.toJson(writer, value_.status)

        writer.name("cnt")
        this.nullableIntAdapter.toJson(writer, value_.cnt)

        writer.name("sound")
        this.nullableStringAdapter.toJson(writer, value_.sound)

        writer.name("show_effect_avatar")
        this.nullableBooleanAdapter.toJson(writer, value_.show_effect_avatar)

        writer.name("avatar_location")
        this.nullableAvatarLocationJsonAdapter.toJson(writer, value_.avatar_location)

        writer.name("svga_avatar_key")
        this.nullableStringAdapter.toJson(writer, value_.svga_avatar_key)

        writer.name("time")
        this.nullableDoubleAdapter.toJson(writer, value_.time)

        writer.name("world")
        this.nullableBooleanAdapter.toJson(writer, value_.world)

        writer.name("relation_type")
        this.nullableIntAdapter.toJson(writer, value_.relation_type)

        writer.name("has_in_my_bag")
        this.nullableBooleanAdapter.toJson(writer, value_.has_in_my_bag)

        writer.name("extra")
        this.nullableAnyAdapter.toJson(writer, value_.extra)

        writer.name("activity")
        this.nullableBooleanAdapter.toJson(writer, value_.activity)

        writer.name("enable_send_cnts")
        this.nullableArrayListOfIntAdapter.toJson(writer, value_.enable_send_cnts)

        writer.name("float_name")
        this.nullableStringAdapter.toJson(writer, value_.float_name)

        writer.name("desc")
        this.nullableStringAdapter.toJson(writer, value_.desc)

        writer.name("jump_url")
        this.nullableStringAdapter.toJson(writer, value_.jump_url)

        writer.name("blind_box")
        this.nullableBooleanAdapter.toJson(writer, value_.blind_box)

        writer.name("weekly_gift")
        this.nullableBooleanAdapter.toJson(writer, value_.weekly_gift)

        writer.name("special_gift")
        this.nullableBooleanAdapter.toJson(writer, value_.special_gift)

        writer.name("pk_type")
        this.nullableBooleanAdapter.toJson(writer, value_.pk_type)

        writer.name("lucky")
        this.nullableBooleanAdapter.toJson(writer, value_.lucky)

        writer.name("world_gift")
        this.nullableBooleanAdapter.toJson(writer, value_.world_gift)

        writer.name("tag_desc")
        this.nullableStringAdapter.toJson(writer, value_.tag_desc)

        writer.name("level")
        this.nullableIntAdapter.toJson(writer, value_.level)

        writer.name("is_combo")
        this.nullableBooleanAdapter.toJson(writer, value_.is_combo)

        writer.name("preload")
        this.nullableBooleanAdapter.toJson(writer, value_.preload)

        writer.name("avatars")
        this.nullableListOfGiftAvatarsJsonAdapter.toJson(writer, value_.avatars)

        writer.name("to_mid_show_url")
        this.nullableStringAdapter.toJson(writer, value_.to_mid_show_url)

        writer.name("naming_gift")
        this.nullableBooleanAdapter.toJson(writer, value_.naming_gift)

        writer.name("naming_info")
        this.nullableGiftNamingJsonAdapter.toJson(writer, value_.naming_info)

        writer.name("naming_tag")
        this.nullableStringAdapter.toJson(writer, value_.naming_tag)

        writer.name("naming_url")
        this.nullableStringAdapter.toJson(writer, value_.naming_url)

        writer.name("expire_duration")
        this.nullableLongAdapter.toJson(writer, value_.expire_duration)

        writer.name("lucky_score")
        this.nullableLuckyScoreInfoAdapter.toJson(writer, value_.lucky_score)

        writer.name("blind_gift_list")
        this.nullableArrayListOfGiftMsgNeedTopJsonAdapter.toJson(writer, value_.blind_gift_list)

        writer.name("blind_level")
        // blind_level goes through the non-null Int adapter like the other fields that reject
        // null.
        this.intAdapter.toJson(writer, value_.blind_level)

        writer.name("blind_ani")
        this.nullableStringAdapter.toJson(writer, value_.blind_ani)

        writer.name("blind_ani_times")
        this.nullableArrayListOfIntAdapter.toJson(writer, value_.blind_ani_times)

        writer.name("vip_level")
        this.nullableIntAdapter.toJson(writer, value_.vip_level)

        writer.name("vip_lock")
        this.nullableBooleanAdapter.toJson(writer, value_.vip_lock)

        writer.name("hd_show_url")
        this.nullableStringAdapter.toJson(writer, value_.hd_show_url)

        writer.name("name_map")
        this.nullableLanguageJsonAdapter.toJson(writer, value_.name_map)

        writer.name("interaction_url")
        this.nullableStringAdapter.toJson(writer, value_.interaction_url)

        writer.name("is_ari_gift")
        this.nullableBooleanAdapter.toJson(writer, value_.is_ari_gift)

        writer.name("ari_level")
        this.nullableIntAdapter.toJson(writer, value_.ari_level)

        writer.name("ari_lock")
        this.nullableBooleanAdapter.toJson(writer, value_.ari_lock)

        writer.name("can_send")
        this.nullableBooleanAdapter.toJson(writer, value_.can_send)

        writer.name("ari_name")
        this.nullableStringAdapter.toJson(writer, value_.ari_name)

        writer.name("day")
        this.nullableIntAdapter.toJson(writer, value_.day)

        writer.name("star_mid")
        this.nullableLongAdapter.toJson(writer, value_.star_mid)

        writer.name("is_star_gift")
        this.nullableBooleanAdapter.toJson(writer, value_.is_star_gift)

        writer.name("pag_url")
        this.nullableStringAdapter.toJson(writer, value_.pag_url)

        writer.name("pag_info")
        this.nullablePagDataJsonAdapter.toJson(writer, value_.pag_info)

        writer.name("ext_type")
        // ext_type is written last, matching its option index 64.
        this.nullableIntAdapter.toJson(writer, value_.ext_type)

        // Closes the object opened by beginObject. Every name above is followed by exactly one
        // value, which the writer requires before it will accept endObject.
        writer.endObject()
    }

    /**
     * Gives this adapter a readable label, for example in Moshi's error messages and in logs.
     */
    override fun toString(): String {
        // A capacity of 30 fits the result exactly: 20 characters for the prefix, 2 for the
        // parentheses and 8 for "GiftJson".
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("GiftJson").append(')')
        }
    }
}
