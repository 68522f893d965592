/*
 * Marks the seat blocked on the view's micJson and on the room's mic at that pos, then redraws.
 */
package com.global.live.ui.live.mic

import com.global.live.ui.live.RoomInstance

internal class ShowBottomSheet1SelectBlockAction(private val view: AppBaseMicrophoneView) : Function0<Unit> {
    override fun invoke() {
        view.micJson?.is_blocked = true
        RoomInstance.getInstance().getMicPos(view.micJson?.pos)?.is_blocked = true
        view.updateData()
    }
}
