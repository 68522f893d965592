/*
 * Removes a token change listener from the account held by AccountManager, the reverse of
 * TokenListenerRegistrar.
 */
package com.global.live.common

import com.global.base.account.OnTokenChangedListener
import com.global.live.accont.AccountManager

/**
 * 销毁OnTokenChangedListener
 */
internal object TokenListenerUnregistrar : (OnTokenChangedListener?) -> Unit {
    override fun invoke(listener: OnTokenChangedListener?) {
        AccountManager.getInstance().account.unregisterOnTokenChangedListener(listener)
    }
}
