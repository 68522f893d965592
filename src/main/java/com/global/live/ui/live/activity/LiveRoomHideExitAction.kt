/*
 * A callback that clears isShowExit on the room content, and does nothing when the content is
 * null.
 */
package com.global.live.ui.live.activity

class LiveRoomHideExitAction(private val activity: LiveRoomActivity) : () -> Unit {
    override fun invoke() {
        activity.live_content?.isShowExit = false
    }
}
