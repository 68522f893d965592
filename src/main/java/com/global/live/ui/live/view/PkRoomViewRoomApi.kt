/*
 * Creates a new RoomApi on every invoke, so it can serve as an initializer.
 */
package com.global.live.ui.live.view

import com.global.live.api.room.RoomApi

internal object PkRoomViewRoomApi : () -> RoomApi {
    override fun invoke(): RoomApi {
        return RoomApi()
    }
}
