/*
 * Returns a newly constructed RoomLiveApi on every invocation.
 */
package com.global.live.ui.gift

import com.global.live.api.live.RoomLiveApi

private object RoomLiveApiProvider : Function0<RoomLiveApi> {
    override fun invoke(): RoomLiveApi {
        return RoomLiveApi()
    }
}
