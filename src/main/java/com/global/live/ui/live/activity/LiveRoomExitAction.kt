/*
 * A no-argument callback that forwards to the activity's exit method.
 */
package com.global.live.ui.live.activity

class LiveRoomExitAction(private val activity: LiveRoomActivity) : Function0<Unit> {
    override fun invoke() {
        activity.exit()
    }
}
