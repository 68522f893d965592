/*
 * Creates a new RoomApi instance on every invocation, never reusing one.
 */
package com.global.live.ui.live.view

import com.global.live.api.room.RoomApi

internal object LiveBulletViewRoomApi : () -> RoomApi {
    override fun invoke(): RoomApi = RoomApi()
}
