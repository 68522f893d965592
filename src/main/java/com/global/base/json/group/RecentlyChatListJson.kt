/*
 * One page of recent chats: member and group lists, plus a more flag and an offset, all nullable.
 */
package com.global.base.json.group

import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChatGroupJson

data class RecentlyChatListJson(
    var list: List<MemberJson>? = null,
    var group_list: List<ChatGroupJson>? = null,
    var more: Boolean? = null,
    var offset: Long? = null
)
