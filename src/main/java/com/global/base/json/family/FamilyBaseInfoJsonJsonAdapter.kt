/*
 * Converts FamilyBaseInfoJson objects to and from JSON objects with Moshi, mapping 21 snake_case
 * keys to constructor parameters. Reading walks the object once. Each key goes through the options
 * table to a typed delegate adapter, and each recognised key clears one bit of a mask. When any
 * key was missing, the mask and a constructor found by reflection let the class supply its own
 * default values. Writing emits every key in the same fixed order. The delegate adapters and the
 * cached constructor are the only shared state, all set up from the Moshi instance given at
 * construction.
 */
package com.global.base.json.family

import com.global.base.json.account.MemberJson
import com.global.base.json.img.URLStruct
import com.global.base.json.live.ChatGroupEnterJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every delegate adapter is resolved from the Moshi instance during construction, so a property
 * type Moshi cannot adapt fails here rather than at the first parse.
 */
class FamilyBaseInfoJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FamilyBaseInfoJson>() {
    /**
     * The position of each name is both the selectName result handled in fromJson and the mask bit
     * that branch clears. Adding or reordering names must be matched in the when branches, the bit
     * constants and the constructor argument order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("family_id",
            "show_id", "name", "cur_cnt", "max_cnt", "cover", "cover_id", "desc",
            "type", "show_kind", "show_content", "show_avatars", "join_status",
            "role", "apply_count", "level_info", "frame", "tags", "recommend_msg",
            "owner_member", "group_enter_info")

    /**
     * Shared by family_id, cur_cnt, max_cnt and cover_id; the boxed Long type lets a JSON null
     * come through as Kotlin null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "family_id")

    /**
     * Reused for show_id, name, desc, show_content and recommend_msg, which shows that the field
     * name passed here does not tie the adapter to that key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "show_id")

    private val nullableURLStructAdapter: JsonAdapter<URLStruct?> =
            moshi.adapter(URLStruct::class.java, emptySet(), "cover")

    /**
     * Serves type, show_kind, join_status, role and apply_count.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "type")

    /**
     * The parameterized List type carries the element type, so each array entry is read with the
     * URLStruct adapter.
     */
    private val nullableListOfURLStructAdapter: JsonAdapter<List<URLStruct>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, URLStruct::class.java),
                    emptySet(), "show_avatars")

    private val nullableFamilyLevelInfoAdapter: JsonAdapter<FamilyLevelInfo?> =
            moshi.adapter(FamilyLevelInfo::class.java, emptySet(), "level_info")

    private val nullableFamilyFrameInfoAdapter: JsonAdapter<FamilyFrameInfo?> =
            moshi.adapter(FamilyFrameInfo::class.java, emptySet(), "frame")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "tags")

    private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
            moshi.adapter(MemberJson::class.java, emptySet(), "owner_member")

    private val nullableChatGroupEnterJsonAdapter: JsonAdapter<ChatGroupEnterJson?> =
            moshi.adapter(ChatGroupEnterJson::class.java, emptySet(), "group_enter_info")

    @Volatile
    private var constructorRef: Constructor<FamilyBaseInfoJson>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("FamilyBaseInfoJson").append(')') }

    /**
     * Keys may arrive in any order. Each recognised key overwrites its local and clears its bit,
     * so a repeated key keeps its last value. A key present with JSON null still clears its bit,
     * so the null reaches the constructor instead of being replaced by a default.
     */
    override fun fromJson(reader: JsonReader): FamilyBaseInfoJson {
        var familyId: Long? = null
        var showId: String? = null
        var name: String? = null
        var curCnt: Long? = null
        var maxCnt: Long? = null
        var cover: URLStruct? = null
        var coverId: Long? = null
        var desc: String? = null
        var type: Int? = null
        var showKind: Int? = null
        var showContent: String? = null
        var showAvatars: List<URLStruct>? = null
        var joinStatus: Int? = null
        var role: Int? = null
        var applyCount: Int? = null
        var levelInfo: FamilyLevelInfo? = null
        var frame: FamilyFrameInfo? = null
        var tags: List<String>? = null
        var recommendMsg: String? = null
        var ownerMember: MemberJson? = null
        var groupEnterInfo: ChatGroupEnterJson? = null
        // Each bit still set marks a property absent from the JSON, left to its default value
        var mask: Int = -1
        // beginObject throws if the next token is not an object, so a top-level JSON null has to
        // be handled by a nullSafe wrapper.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A name not in options is dropped together with its whole value, nested
                    // objects included, so unknown fields never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    familyId = nullableLongAdapter.fromJson(reader)
                    // Example: for input {"family_id":5} the mask becomes -1 and 0xfffffffe =
                    // 0xfffffffe, with only bit 0 cleared.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    showId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    curCnt = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    maxCnt = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    cover = nullableURLStructAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    coverId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    desc = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    type = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    showKind = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    showContent = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    showAvatars = nullableListOfURLStructAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    joinStatus = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    role = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    applyCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }
                15 -> {
                    levelInfo = nullableFamilyLevelInfoAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }
                16 -> {
                    frame = nullableFamilyFrameInfoAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }
                17 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0xfffdffff.toInt()
                }
                18 -> {
                    recommendMsg = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffbffff.toInt()
                }
                19 -> {
                    ownerMember = nullableMemberJsonAdapter.fromJson(reader)
                    mask = mask and 0xfff7ffff.toInt()
                }
                20 -> {
                    groupEnterInfo = nullableChatGroupEnterJsonAdapter.fromJson(reader)
                    mask = mask and 0xffefffff.toInt()
                }
            }
        }
        reader.endObject()
        // Bits 21 to 31 are never cleared, so 0xffe00000 means all 21 keys were seen and the plain
        // constructor needs no defaults. With only family_id and name present the mask is
        // 0xfffffffa, which fails this check.
        if (mask == 0xffe0_0000.toInt()) {
            return FamilyBaseInfoJson(
                familyId,
                showId,
                name,
                curCnt,
                maxCnt,
                cover,
                coverId,
                desc,
                type,
                showKind,
                showContent,
                showAvatars,
                joinStatus,
                role,
                applyCount,
                levelInfo,
                frame,
                tags,
                recommendMsg,
                ownerMember,
                groupEnterInfo
            )
        } else {
            // The parameter types list the 21 properties, then an Int for the mask and the marker
            // type that Kotlin adds to its defaults constructor. Any change to the primary
            // constructor of FamilyBaseInfoJson must be mirrored here, or getDeclaredConstructor
            // throws NoSuchMethodException.
            val localConstructor: Constructor<FamilyBaseInfoJson> = this.constructorRef ?:
            FamilyBaseInfoJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                    String::class.java, String::class.java, Long::class.javaObjectType,
                    Long::class.javaObjectType, URLStruct::class.java, Long::class.javaObjectType,
                    String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    String::class.java, List::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    FamilyLevelInfo::class.java, FamilyFrameInfo::class.java, List::class.java,
                    String::class.java, MemberJson::class.java, ChatGroupEnterJson::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it
                }
            // For each parameter whose bit is still set, Kotlin evaluates that parameter's default
            // expression and ignores the null passed in. The trailing null fills the marker slot.
            // Reflection wraps any exception thrown by the constructor in
            // InvocationTargetException.
            return localConstructor.newInstance(
                familyId,
                showId,
                name,
                curCnt,
                maxCnt,
                cover,
                coverId,
                desc,
                type,
                showKind,
                showContent,
                showAvatars,
                joinStatus,
                role,
                applyCount,
                levelInfo,
                frame,
                tags,
                recommendMsg,
                ownerMember,
                groupEnterInfo,
                mask,
                null
            )
        }
    }

    /**
     * Accepts only a non-null value; callers that may hold null must write through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: FamilyBaseInfoJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 21 keys are written in options order. For a null property, whether its key appears
        // depends on the writer's serializeNulls setting, since JsonWriter drops the pending name
        // of a null value when that setting is off.
        writer.beginObject()
        writer.name("family_id")
        this.nullableLongAdapter.toJson(writer, value_.family_id)
        writer.name("show_id")
        this.nullableStringAdapter.toJson(writer, value_.show_id)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.name("cur_cnt")
        this.nullableLongAdapter.toJson(writer, value_.cur_cnt)
        writer.name("max_cnt")
        this.nullableLongAdapter.toJson(writer, value_.max_cnt)
        writer.name("cover")
        this.nullableURLStructAdapter.toJson(writer, value_.cover)
        writer.name("cover_id")
        this.nullableLongAdapter.toJson(writer, value_.cover_id)
        writer.name("desc")
        this.nullableStringAdapter.toJson(writer, value_.desc)
        writer.name("type")
        this.nullableIntAdapter.toJson(writer, value_.type)
        writer.name("show_kind")
        this.nullableIntAdapter.toJson(writer, value_.show_kind)
        writer.name("show_content")
        this.nullableStringAdapter.toJson(writer, value_.show_content)
        writer.name("show_avatars")
        this.nullableListOfURLStructAdapter.toJson(writer, value_.show_avatars)
        writer.name("join_status")
        this.nullableIntAdapter.toJson(writer, value_.join_status)
        writer.name("role")
        this.nullableIntAdapter.toJson(writer, value_.role)
        writer.name("apply_count")
        this.nullableIntAdapter.toJson(writer, value_.apply_count)
        writer.name("level_info")
        this.nullableFamilyLevelInfoAdapter.toJson(writer, value_.level_info)
        writer.name("frame")
        this.nullableFamilyFrameInfoAdapter.toJson(writer, value_.frame)
        writer.name("tags")
        this.nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.name("recommend_msg")
        this.nullableStringAdapter.toJson(writer, value_.recommend_msg)
        writer.name("owner_member")
        this.nullableMemberJsonAdapter.toJson(writer, value_.owner_member)
        writer.name("group_enter_info")
        this.nullableChatGroupEnterJsonAdapter.toJson(writer, value_.group_enter_info)
        // When keys were dropped that way, reading the output back takes the defaults constructor,
        // which can give default values where the written object held null.
        writer.endObject()
    }
}
