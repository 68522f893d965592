/*
 * Starts the room-creation flow through OpenRoomUtils.openCreateRoom with the given Context.
 */
package com.global.live.common

import android.content.Context

import com.global.live.utils.OpenRoomUtils

internal object OpenCreateRoomAction : (Context) -> Unit {
    override fun invoke(it: Context) {
        OpenRoomUtils.openCreateRoom(it)
    }

}
