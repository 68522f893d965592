/*
 * A callback that runs four steps in order. It flags the room content as exiting, exits the
 * activity, clears the room instance's activity-shown flag, and then adds the floating view.
 */
package com.global.live.ui.live.activity

import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.floatingview.FloatingView

class LiveRoomKeepAndExitAction(private val activity: LiveRoomActivity) : () -> Unit {
    override fun invoke() {
        activity.live_content?.isExit = true
        activity.exit()
        RoomInstance.getInstance().isShowActivity = false
        FloatingView.get().add()
    }

}
