/*
 * Holds four optional fields of a message: two member ids, a member record and a text, each
 * defaulting to null.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewUserMsgJson (
    var mid: Long? = null, //新观众id
    var anchor_mid: Long? = null,
    var member: MemberJson? = null,
    var to_mid_msg: String? = null, //主播和观众聊天
)
