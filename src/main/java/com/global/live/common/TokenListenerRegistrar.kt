/*
 * Registers a possibly null token change listener on the account held by AccountManager;
 * TokenListenerUnregistrar removes it again.
 */
package com.global.live.common

import com.global.base.account.OnTokenChangedListener
import com.global.live.accont.AccountManager

/**
 * 注册OnTokenChangedListener
 */
internal object TokenListenerRegistrar : (OnTokenChangedListener?) -> Unit {
    override fun invoke(listener: OnTokenChangedListener?) {
        AccountManager.getInstance().account.registerOnTokenChangedListener(listener)
    }
}
