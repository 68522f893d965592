/*
 * Supplies a new UserApi instance on every invocation.
 */
package com.global.live.ui.live.sheet

import com.global.live.api.user.UserApi

private object HabiUserSheetUserApi : () -> UserApi {
    override fun invoke(): UserApi {
        return UserApi()
    }
}
