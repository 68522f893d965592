/*
 * Supplies the current account id from AccountManager, possibly null.
 */
package com.global.live.common

import com.global.live.accont.AccountManager

/**
 * 提供账户id
 */
internal object AccountIdProvider : () -> Long? {
    override fun invoke() = AccountManager.getInstance().getId()
}
