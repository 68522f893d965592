/*
 * Supplies the user API: each invoke() builds a fresh UserApi.
 */
package com.global.live.ui.user

import com.global.live.api.user.UserApi

internal object UserApiProvider : Function0<UserApi> by { UserApi() }
