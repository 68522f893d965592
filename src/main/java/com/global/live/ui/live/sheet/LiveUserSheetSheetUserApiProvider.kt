/*
 * Zero-argument function that returns a newly constructed UserApi on every call and holds no
 * state.
 */
package com.global.live.ui.live.sheet

import com.global.live.api.user.UserApi
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

private object LiveUserSheetSheetUserApiProvider : Lambda<UserApi>(0), Function0<UserApi> {
    override fun invoke(): UserApi {
        return UserApi()
    }
}
