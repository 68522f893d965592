/*
 * Stateless singleton that returns a new RoomApi instance on every call.
 */
package com.global.live.ui.live.sheet

import com.global.live.api.room.RoomApi

internal object LiveBottomActivitySheet3RoomApiProvider : () -> RoomApi {
    override fun invoke() = RoomApi()
}
