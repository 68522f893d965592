/*
 * Logs a click analytics event carrying the current room id, then opens the live edit-mode screen.
 * Both steps use the bullet view's context.
 */
package com.global.live.ui.live.view

import com.global.live.analytics.liveEvent
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveEditModeActivity

internal class LiveBulletViewRoomModeHolderOpenEditModeAction(private val bulletView: LiveBulletView) : Function0<Unit> {
    override fun invoke() {
        val map: HashMap<String, Any?> = hashMapOf("room_id" to RoomInstance.getInstance().roomId)
        bulletView.context.liveEvent("click", "room_screen_msg", map)
        LiveEditModeActivity.open(bulletView.context)
    }
}
