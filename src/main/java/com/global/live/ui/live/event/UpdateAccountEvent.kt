package com.global.live.ui.live.event

import com.global.base.json.account.MemberJson

/**
 * Posted after the own account was saved; memberJson is the new account data.
 */
class UpdateAccountEvent<T>(member: T) {
    val memberJson: MemberJson? = member as? MemberJson
}
