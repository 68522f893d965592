/*
 * A one-argument callback that passes the given room detail straight to the activity's join
 * method.
 */
package com.global.live.ui.live.activity

import com.global.base.json.live.RoomDetailJson

internal class LiveRoomJoinAction(private val activity: LiveRoomActivity) : Function1<RoomDetailJson, Unit> {
    override fun invoke(it: RoomDetailJson) {
        activity.join(it)
    }
}
