package com.global.live.ui.chat

import com.global.live.api.account.AccountApi

/**
 * Built on first access, then shared within this file only.
 */
private val accountApi by lazy {
    AccountApi()
}
