package com.global.live.event

import com.global.base.json.account.MemberJson

/**
 * Asks the group chat input to mention memberJson; msg, when set, replaces the input first.
 * fromMemberList is true when the member was picked in the member list.
 */
class ChatGroupAssociateYouEvent(
    val memberJson: MemberJson?,
    val fromMemberList: Boolean = false,
    content: String? = null
) {
    val msg: String? = content
}
