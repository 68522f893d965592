/*
 * Supplies the logged-in member's info from AccountManager, which may be null.
 */
package com.global.live.common

import com.global.base.json.account.MemberJson
import com.global.live.accont.AccountManager

/**
 * 会员信息提供者
 */
internal object MemberInfoProvider : () -> MemberJson? {
    override fun invoke() = AccountManager.getInstance().getUserInfo()
}
