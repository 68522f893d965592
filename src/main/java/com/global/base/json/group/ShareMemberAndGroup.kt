package com.global.base.json.group

import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChatGroupJson

/**
 * One row of a share list: a friend, or a group when group_info is set.
 */
class ShareMemberAndGroup(var member: MemberJson? = null, group: ChatGroupJson? = null) {
    var group_info: ChatGroupJson? = group
}
