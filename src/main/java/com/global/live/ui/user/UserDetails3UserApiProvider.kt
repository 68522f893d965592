/*
 * Returns a new UserApi instance each time it is invoked as a function.
 */
package com.global.live.ui.user

import com.global.live.api.user.UserApi

internal object UserDetails3UserApiProvider : () -> UserApi {

    override fun invoke(): UserApi {
        return UserApi()
    }
}
