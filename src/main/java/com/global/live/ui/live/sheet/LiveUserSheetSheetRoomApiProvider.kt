/*
 * Zero-argument function that returns a newly constructed RoomApi on every call and holds no
 * state.
 */
package com.global.live.ui.live.sheet

import com.global.live.api.room.RoomApi
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

private object LiveUserSheetSheetRoomApiProvider : Lambda<RoomApi>(0), Function0<RoomApi> {
    override fun invoke(): RoomApi {
        return RoomApi()
    }
}
