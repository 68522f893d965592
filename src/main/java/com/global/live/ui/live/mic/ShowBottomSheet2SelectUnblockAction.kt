/*
 * Sets is_blocked false on this seat's data and on the room's matching mic, then refreshes the
 * view.
 */
package com.global.live.ui.live.mic

import com.global.live.ui.live.RoomInstance

internal class ShowBottomSheet2SelectUnblockAction(private val view: AppBaseMicrophoneView) : Function0<Unit> {
    override fun invoke() {
        view.micJson?.is_blocked = false
        RoomInstance.getInstance().getMicPos(view.micJson?.pos)?.is_blocked = false
        view.updateData()
    }
}
