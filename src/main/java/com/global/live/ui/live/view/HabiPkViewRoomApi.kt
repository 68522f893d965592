/*
 * File-private factory that builds a new RoomApi on every call.
 */
package com.global.live.ui.live.view

import com.global.live.api.room.RoomApi

private val HabiPkViewRoomApi :()->RoomApi = RoomApi@{RoomApi()}
