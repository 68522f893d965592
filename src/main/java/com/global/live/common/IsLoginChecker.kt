/*
 * Reports login state through AccountManager: it uses the context-free isLogin check when no
 * Context is given, and isLogin(context) otherwise.
 */
package com.global.live.common

import android.content.Context

import com.global.live.accont.AccountManager

internal object IsLoginChecker : (Context?) -> Boolean {
    override fun invoke(context: Context?): Boolean {
        return when {
            context == null -> AccountManager.getInstance().isLogin
            else -> AccountManager.getInstance().isLogin(context)
        }
    }
}
