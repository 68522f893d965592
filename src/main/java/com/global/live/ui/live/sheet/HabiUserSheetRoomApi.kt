/*
 * Supplies a new RoomApi instance on every invocation.
 */
package com.global.live.ui.live.sheet

import com.global.live.api.room.RoomApi

private object HabiUserSheetRoomApi : () -> RoomApi {
    override fun invoke(): RoomApi {
        return RoomApi()
    }
}
