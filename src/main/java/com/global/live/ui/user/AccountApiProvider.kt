/*
 * Supplies the account API: each invoke() builds a fresh AccountApi.
 */
package com.global.live.ui.user

import com.global.live.api.account.AccountApi

internal object AccountApiProvider : Function0<AccountApi> by {
    AccountApi()
}
