/*
 * Carries a group chat message: id, text, a type defaulting to 0, sender id and member, ct, group
 * id, mentioned members with an is_all flag, group avatar and name, and match, room, inviter,
 * duration and invite fields. match_times alone has neither a value nor a default, so Kotlin
 * callers must pass it.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatGroupMsgJson(
    var id: Long? = null,
    var msg: String? = null,
    var type: Int = 0,
    var from_mid: Long? = null,
    var from_member: MemberJson? = null,
    var ct: Long? = null,
    var group_id: Long? = null,
    var at_members: ArrayList<MemberJson>? = null,
    var is_all: Boolean? = null,
    var group_avatar: URLStruct? = null,
    var group_name: String? = null,
    var match_id: Long? = null,
    var room_id: Long? = null,
    var inviter: MemberJson? = null,
    var match_times: Int?,
    var duration: Long? = null,
    var hide_close: Boolean? = null,
    var invite_type: Int? = null
)
