/*
 * Makes a fresh RoomApi per invoke; PkWealthRankView uses it for its lazy roomApi.
 */
package com.global.live.ui.live.view

import com.global.live.api.room.RoomApi

internal object PkWealthRankViewRoomApi : () -> RoomApi {
    override fun invoke(): RoomApi {
        return RoomApi()
    }
}
