package com.global.live.ui.live.view

import android.content.Context
import com.global.live.analytics.liveEvent
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance

/**
 * Shows the delayed msg in the bullet view, logging a stat event when it is a room share msg.
 */
class DelayedMsgRunnable(private val view: LiveGameContentView, private val context: Context) :
  Runnable {
	/**
	 * Runs at most once per delayed msg; it is cleared after being handed to the bullet view, so a
	 * second run does nothing.
	 */
	override fun run() {
		if (view.delayedMsg != null) {
			if (view.delayedMsg != null && view.delayedMsg!!.type == LiveAction.SHARE_ROOM_GROUP) {
				val params = mutableMapOf<String, Any?>()
				params["family_id"] = RoomInstance.getInstance().roomId
				context.liveEvent("show", "chat_room_share_barrage", params)
			}
			view.liveBulletView.addMsg(view.delayedMsg!!)
			view.delayedMsg = null
		}
	}

}
