/*
 * Reads and writes ChatGroupEnterJson as a JSON object with nine named fields, passing each value
 * to an adapter obtained from the supplied Moshi. fromJson gathers values into locals while a
 * bitmask records which names appeared. It then builds the object through the plain constructor
 * when all nine were seen, or through a reflected defaults constructor otherwise. That constructor
 * is looked up once and kept in constructorRef, and toJson writes the fields back in options
 * order.
 */
package com.global.base.json.live

import com.global.base.json.family.FamilyBaseInfoJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatGroupEnterJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChatGroupEnterJson>() {
    /**
     * selectName returns indexes in this order, so it must stay aligned with the when branches in
     * fromJson, from 0 for has_group to 8 for top_status.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("has_group",
        "group_info", "unread_msg", "last_at_msg", "unread_cnt", "red_dot", "gmsg_setting",
        "family_info", "top_status")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "has_group")

    private val nullableChatGroupJsonAdapter: JsonAdapter<ChatGroupJson?> =
        moshi.adapter(ChatGroupJson::class.java, emptySet(), "group_info")

    /**
     * Shared by unread_msg and last_at_msg.
     */
    private val nullableChatGroupMsgJsonAdapter: JsonAdapter<ChatGroupMsgJson?> =
        moshi.adapter(ChatGroupMsgJson::class.java, emptySet(), "unread_msg")

    /**
     * Shared by the three Int fields unread_cnt, gmsg_setting and top_status.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "unread_cnt")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "red_dot")

    private val nullableFamilyBaseInfoJsonAdapter: JsonAdapter<FamilyBaseInfoJson?> =
        moshi.adapter(FamilyBaseInfoJson::class.java, emptySet(),
            "family_info")

    /**
     * Filled on the first use of the defaults path; concurrent first calls may each look it up and
     * store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ChatGroupEnterJson>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ChatGroupEnterJson").append(')')
    }

    override fun fromJson(reader: JsonReader): ChatGroupEnterJson {
        // Primitive-backed locals start at false or 0 only so the defaults constructor has a value
        // for those slots; for an absent field the mask bit stays set and the declared default is
        // used instead.
        var hasGroup: Boolean? = false
        var groupInfo: ChatGroupJson? = null
        var unreadMsg: ChatGroupMsgJson? = null
        var lastAtMsg: ChatGroupMsgJson? = null
        var unreadCnt: Int? = 0
        var unreadFlag: Boolean? = null
        var gmsgSetting: Int? = 0
        var familyInfo: FamilyBaseInfoJson? = null
        var topStatus: Int? = 0
        // Each of the nine low bits stands for one field in options order, and bit i is cleared
        // once that field is read; the higher bits always stay set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    hasGroup = booleanAdapter.fromJson(reader)
                    // If the adapter yields null for this required field, parsing ends with an
                    // error naming it rather than falling back to a default; the three required
                    // Int fields do the same.
                    if (hasGroup == null) {
                        throw Util.unexpectedNull("has_group",
                            "has_group", reader)
                    }
                    mask = mask and (1.inv())
                }
                1 -> {

                    groupInfo = nullableChatGroupJsonAdapter.fromJson(reader)
                    mask = mask and (2.inv())
                }
                2 -> {

                    unreadMsg = nullableChatGroupMsgJsonAdapter.fromJson(reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    lastAtMsg = nullableChatGroupMsgJsonAdapter.fromJson(reader)
                    mask = mask and (8.inv())
                }
                4 -> {
                    unreadCnt = intAdapter.fromJson(reader)
                    if (unreadCnt == null) {
                        throw Util.unexpectedNull("unread_cnt",
                            "unread_cnt", reader)
                    }
                    mask = mask and (16.inv())
                }
                5 -> {

                    // red_dot is kept in unreadFlag and stays null both when the name is absent
                    // and when its value is null.
                    unreadFlag = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and (32.inv())
                }
                6 -> {
                    gmsgSetting = intAdapter.fromJson(reader)
                    if (gmsgSetting == null) {
                        throw Util.unexpectedNull("gmsg_setting",
                            "gmsg_setting", reader)
                    }
                    mask = mask and (64.inv())
                }
                7 -> {

                    familyInfo = nullableFamilyBaseInfoJsonAdapter.fromJson(reader)
                    mask = mask and (128.inv())
                }
                8 -> {

                    topStatus = intAdapter.fromJson(reader)
                    if (topStatus == null) {
                        throw Util.unexpectedNull("top_status",
                            "top_status", reader)
                    }
                    mask = mask and (256.inv())
                }
            }
        }
        reader.endObject()
        // -512 is -1 with bits 0 through 8 cleared, so every name was seen and the non-null
        // assertions hold. For example, an object with only has_group and unread_cnt leaves -1 and
        // not 1 and not 16, which is -18, and takes the else branch.
        if (mask == -512) {

            return ChatGroupEnterJson(
                hasGroup!!,
                groupInfo,
                unreadMsg,
                lastAtMsg,
                unreadCnt!!,
                unreadFlag,
                gmsgSetting!!,
                familyInfo,
                topStatus!!
            )
        } else {
            // The parameter types are the nine field types followed by an Int for the mask and the
            // marker type, matching the Kotlin constructor that uses declared defaults for
            // parameters whose mask bits are set.
            val localConstructorRef = this.constructorRef ?:
            ChatGroupEnterJson::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                ChatGroupJson::class.java, ChatGroupMsgJson::class.java,
                ChatGroupMsgJson::class.java, Int::class.javaPrimitiveType, Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, FamilyBaseInfoJson::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The mask is passed as read, and null fills the marker slot.
            return localConstructorRef.newInstance(
                hasGroup,
                groupInfo,
                unreadMsg,
                lastAtMsg,
                unreadCnt,
                unreadFlag,
                gmsgSetting,
                familyInfo,
                topStatus,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ChatGroupEnterJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine names are written each time, in options order.
        writer.beginObject()
        writer.name("has_group")
        booleanAdapter.toJson(writer, value_.has_group)
        writer.name("group_info")
        nullableChatGroupJsonAdapter.toJson(writer, value_.group_info)
        writer.name("unread_msg")
        nullableChatGroupMsgJsonAdapter.toJson(writer, value_.unread_msg)
        writer.name("last_at_msg")
        nullableChatGroupMsgJsonAdapter.toJson(writer, value_.last_at_msg)
        writer.name("unread_cnt")
        intAdapter.toJson(writer, value_.unread_cnt)
        writer.name("red_dot")
        nullableBooleanAdapter.toJson(writer, value_.red_dot)
        writer.name("gmsg_setting")
        intAdapter.toJson(writer, value_.gmsg_setting)
        writer.name("family_info")
        nullableFamilyBaseInfoJsonAdapter.toJson(writer, value_.family_info)
        writer.name("top_status")
        intAdapter.toJson(writer, value_.top_status)
        writer.endObject()
    }
}
