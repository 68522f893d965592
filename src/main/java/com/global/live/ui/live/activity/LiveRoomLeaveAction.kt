/*
 * Handles leaving a live room by one of three paths. A gaming user gets a non-cancelable confirm
 * dialog. A user on a mic position above 1 during a PK gets a similar dialog. Anyone else leaves
 * at once. Every path calls liveQuit with the current room id, then exit, then roomExit, and the
 * dialog paths only do so once Confirm is pressed.
 */
package com.global.live.ui.live.activity

import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.widget.GLAlertDialog

class LiveRoomLeaveAction(private val activity: LiveRoomActivity) : Function0<Unit> {
    override fun invoke() {
        if (RoomViewInstance.getInstance().isGamingUser) {
            GLAlertDialog.Builder(activity).setCancelable(false)
                    .setMessage(R.string.ludo_exit_room, R.string.Alert)
                    .setConfirm(R.string.Confirm) {
                        RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().roomId, true)
                        RoomInstance.getInstance().exit()
                        // Only the gaming path clears gamingUser, and it does so before roomExit
                        // runs.
                        RoomViewInstance.getInstance().gamingUser = null
                        RoomInstance.getInstance().roomExit()
                    }.show()
        } else {
            val hasPk = RoomInstance.getInstance().roomDetailJson?.pk_song_info?.status == 2// 是否在pk中
            // Without a mic entry the position defaults to 0, so no dialog appears. For example,
            // pos 2 during a PK asks first, while pos 1 leaves directly.
            if (hasPk && (RoomInstance.getInstance().meMicJson?.pos ?: 0) > 1) {
                GLAlertDialog.Builder(activity).setCancelable(false)
                        .setMessage(R.string.PK_is_in_progress_leave)
                        .setConfirm(R.string.Confirm) {
                            RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().roomId, true)
                            RoomInstance.getInstance().exit()
                            RoomInstance.getInstance().roomExit()
                        }.show()
            } else {
                RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().roomId, true)
                RoomInstance.getInstance().exit()
                RoomInstance.getInstance().roomExit()
            }
        }
    }
}
