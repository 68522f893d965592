/*
 * Returns a new RoomLiveApi instance each time it is invoked as a function.
 */
package com.global.live.ui.user

import com.global.live.api.live.RoomLiveApi

internal object UserDetails3RoomLiveApiProvider : () -> RoomLiveApi {

    override fun invoke(): RoomLiveApi {
        return RoomLiveApi()
    }
}
