/*
 * Returns a new AccountApi instance each time it is invoked as a function.
 */
package com.global.live.ui.user

import com.global.live.api.account.AccountApi

internal object UserDetails3AccountApiProvider : () -> AccountApi {

    override fun invoke(): AccountApi {
        return AccountApi()
    }
}
